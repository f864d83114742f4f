/*
 * Plans meteor and comet strikes for each server level and spawns them as meteor entities when
 * they fall due. The level tick plans a natural event once per event period while the overworld
 * runs the meteor mode, centred on a random non-spectator player. The immediate triggers instead
 * clear the queue and plan against world game time. Each level's schedule holds a time-ordered
 * task queue, the period it was planned for and the clock that applies. The tick handler drains
 * due tasks into executeActualSpawn, which places a spawn point above and behind the landing
 * block; spawnMeteorTowardsTarget uses the same geometry for an explicit target.
 */
package com.solsanor.event.helper;

import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.data.EventCalendar;
import com.solsanor.event.data.LevelDataSava;
import com.solsanor.level.register.RegisterEntity;
import com.solsanor.level.register.entity.MultiBlockMeteorEntity;
import com.solsanor.utils.type.ModeEventType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "solsanor")
public class MeteorSpawner {

    /**
     * One day-night cycle in ticks; it caps the natural spawn window at ten days and is the period
     * for the calendar-tick overload of naturalSpawnWindow.
     */
    private static final int TICKS_PER_DAY = 24000;
    /**
     * One schedule per level; the weak keys let an unloaded level's entry be collected, and
     * onLevelUnload also removes it.
     */
    private static final Map<ServerLevel, MeteorSchedule> SCHEDULES = new WeakHashMap<>();

    // 是否向全服广播流星生成调试信息
    public static boolean DEBUG_MODE = false;
    /**
     * NONE means nothing is queued; the tick handler sets it back once the queue empties.
     */
    public enum DisasterType { NONE, SHOWER, COMET }

    /**
     * Per-level planning state; every queued time must be on one clock, chosen by naturalEvent,
     * because the tick handler compares them all against a single current time.
     */
    private static class MeteorSchedule {
        // 初始为 Long.MIN_VALUE，保证首次规划不会被误判为已规划
        long lastPlannedEvent = Long.MIN_VALUE;
        /**
         * When true, task times are calendar ticks and targets are picked again near a player as
         * they fire; when false, world game time and the stored chunk are used.
         */
        boolean naturalEvent;
        DisasterType type = DisasterType.NONE;
        final PriorityQueue<TimedMeteorTask> tasks = new PriorityQueue<>(Comparator.comparingLong(task -> task.targetGameTime));
    }

    /**
     * One pending strike: the chunk to hit, the meteor radius in chunks and the due time on its
     * schedule's clock.
     */
    private static class TimedMeteorTask {
        final ChunkPos pos;
        final int radius;
        final long targetGameTime;
        TimedMeteorTask(ChunkPos pos, int radius, long time) { this.pos = pos; this.radius = radius; this.targetGameTime = time; }
    }

    // --- 自然事件入口 ---
    public static void planDailyMeteorShower(ServerLevel serverLevel, ChunkPos centerChunk, int baseCount, int baseChunkRadius) {
        // Called on every qualifying overworld tick; the guard below makes it plan at most once
        // per activeUntil value and never while earlier tasks are still queued.
        MeteorSchedule schedule = SCHEDULES.computeIfAbsent(serverLevel, key -> new MeteorSchedule());
        long eventPeriodKey = LevelDataSava.get(serverLevel).calendar.activeUntil;
        // 防止当前事件周期已经规划过了
        if (eventPeriodKey == schedule.lastPlannedEvent || !schedule.tasks.isEmpty() || baseCount <= 0 || baseChunkRadius <= 0) return;

        // Recorded before planning, so the period counts as planned even if no task ends up
        // queued.
        schedule.lastPlannedEvent = eventPeriodKey;
        schedule.naturalEvent = true; // 打上自然标签

        RandomSource random = serverLevel.m_213780_();
        // Even odds between a shower and a comet for the natural event.
        DisasterType todayType = random.m_188499_() ? DisasterType.SHOWER : DisasterType.COMET;
        setupDailyDisaster(serverLevel, centerChunk, baseCount, baseChunkRadius, todayType, false);
    }


    /**
     * Appends to the level's queue without clearing it; the immediate triggers clear the queue
     * first, and natural planning only runs on an empty queue.
     */
    private static void setupDailyDisaster(ServerLevel serverLevel, ChunkPos centerChunk, int baseCount, int baseChunkRadius, DisasterType type, boolean forceImmediate) {
        RandomSource random = serverLevel.m_213780_();
        // 自然事件使用事件日历的 ticks，强制触发使用世界游戏时间
        long currentAbsoluteTime = forceImmediate ? serverLevel.m_46467_() : LevelDataSava.get(serverLevel).calendar.ticks;

        MeteorSchedule schedule = SCHEDULES.computeIfAbsent(serverLevel, key -> new MeteorSchedule());

        schedule.type = type;
        schedule.naturalEvent = !forceImmediate;

        // 限制半径与数量范围
        baseChunkRadius = Mth.m_14045_(baseChunkRadius, 1, 24);
        // For example, a configured count of 100 becomes 64, and a radius of 0 becomes 1.
        baseCount = Mth.m_14045_(baseCount, 0, 64);

        List<TimedMeteorTask> dailyTimeline = new ArrayList<>();
        Set<Long> usedPositions = new HashSet<>(); // 已选用的区块，避免重复落点

        if (type == DisasterType.SHOWER) {
            int maxR = Math.min(baseChunkRadius, 4); // 流星雨半径最多为 4
            int count = baseCount;

            if (count <= 0) return;
            // 非强制触发时分布在自然事件窗口内（最多 5000 tick），强制触发时分布在 400 tick（20 秒）内
            int windowTicks = forceImmediate ? 400 : (int)Math.min(5000L, naturalSpawnWindow(serverLevel));
            // Tasks go into consecutive slots of this width: with the forced window of 400 and a
            // count of 10, spacing is 40, so task 3 falls 120 to 160 ticks after the current time.
            int spacing = windowTicks / count;

            for (int i = 0; i < count; i++) {
                long spawnTargetTime = currentAbsoluteTime + (long) i * spacing + random.m_188503_(spacing + 1);
                // Yields 1 to maxR inclusive, so a maxR of 4 gives radii 1 through 4.
                int r = 1 + random.m_188503_(maxR);
                // usedPositions is shared across this loop, so each meteor of one plan gets a
                // different chunk where the 7x7 search finds one.
                ChunkPos targetPos = getRandomChunkNearby(serverLevel, centerChunk, random, usedPositions);
                dailyTimeline.add(new TimedMeteorTask(targetPos, r, spawnTargetTime));
            }

            if (!forceImmediate) {
                serverLevel.m_7654_().m_6846_().m_240416_(Component.m_237113_("§c§l[天象警告] 检测到密集的星际碎屑流，流星雨即将袭来！"), false);
            }

        } else if (type == DisasterType.COMET) {
            // One or two comets, but no more than baseCount; the forced comet passes 1, so it gets
            // exactly one.
            int count = Math.min(baseCount, 1 + random.m_188503_(2));
            // Comets keep the full clamped radius of up to 24, while each shower meteor is capped
            // at 4.
            int r = baseChunkRadius;

            for (int i = 0; i < count; i++) {
                long spawnTargetTime;
                if (forceImmediate) {
                    // 强制触发时，在 600 tick（30 秒）内随机延迟
                    spawnTargetTime = currentAbsoluteTime + random.m_188503_(600);
                } else {
                    // A natural comet may arrive at any point in the remaining event window.
                    spawnTargetTime = currentAbsoluteTime + random.m_188503_((int)naturalSpawnWindow(serverLevel));
                }
                ChunkPos targetPos = getRandomChunkNearby(serverLevel, centerChunk, random, usedPositions);
                dailyTimeline.add(new TimedMeteorTask(targetPos, r, spawnTargetTime));
            }

            if (!forceImmediate) {
                // The comet warning reaches only players in this level, whereas the shower warning
                // is broadcast to the whole server.
                serverLevel.m_6907_().forEach(p -> p.m_213846_(Component.m_237113_("§4§l[致命天灾] 深空彗星正在接近，将于本次天象事件期间抵达。")));
            }
        }

        dailyTimeline.sort((a, b) -> Long.compare(a.targetGameTime, b.targetGameTime));
        schedule.tasks.addAll(dailyTimeline);
    }

    /**
     * 立刻近期触发流星雨
     */
    public static void triggerImmediateMeteorShower(ServerLevel serverLevel, ChunkPos centerChunk, int baseCount, int baseChunkRadius) {
        MeteorSchedule schedule = SCHEDULES.computeIfAbsent(serverLevel, key -> new MeteorSchedule());
        // Clearing first keeps game-time tasks from mixing with calendar-time tasks left by a
        // natural event, and lets a repeated trigger replace the earlier plan.
        schedule.tasks.clear();
        setupDailyDisaster(serverLevel, centerChunk, baseCount, baseChunkRadius, DisasterType.SHOWER, true);
    }

    /**
     * 立刻近期触发彗星
     */
    public static void triggerImmediateCometStrike(ServerLevel serverLevel, ChunkPos centerChunk, int baseChunkRadius) {
        MeteorSchedule schedule = SCHEDULES.computeIfAbsent(serverLevel, key -> new MeteorSchedule());
        schedule.tasks.clear();
        setupDailyDisaster(serverLevel, centerChunk, 1, baseChunkRadius, DisasterType.COMET, true);
    }

    // 在中心区块周围 7x7 范围内随机选取已加载、位于世界边界内且未使用的区块，失败时退回中心区块
    private static ChunkPos getRandomChunkNearby(ServerLevel level, ChunkPos center, RandomSource rand, Set<Long> used) {
        // Offsets of -3 to 3 on each axis cover the 7x7 area; a candidate is accepted only if its
        // chunk is loaded and its origin lies inside the world border.
        int maxTries = 24;
        ChunkPos target = center;
        for (int i = 0; i < maxTries; i++) {
            int ox = rand.m_188503_(7) - 3;
            int oz = rand.m_188503_(7) - 3;
            target = new ChunkPos(center.f_45578_ + ox, center.f_45579_ + oz);
            if (used.contains(target.m_45588_())) continue;
            if (level.m_7726_().m_7131_(target.f_45578_, target.f_45579_) != null
                    && level.m_6857_().m_61937_(target.m_151394_(0))) {
                break;
            }
            target = center;
        }
        // Falls back to the centre whether or not it is loaded; executeActualSpawn later skips a
        // strike whose landing chunk is not loaded.
        if (level.m_7726_().m_7131_(target.f_45578_, target.f_45579_) == null
                || !level.m_6857_().m_61937_(target.m_151394_(0))) {
            target = center;
        }
        // The returned chunk is marked as used, so later picks in the same plan skip it as a
        // candidate.
        used.add(target.m_45588_());
        return target;
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        //仅结束时运行
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel serverLevel)) return;

        // --- 检查主世界自然流星事件是否可以触发 ---
        boolean canOverworldNatural = serverLevel.m_46472_() == Level.f_46428_
                && AllSyncValue.Instance.mode == ModeEventType.METEOR
                && ConfigData.isDayEnable("enable")
                && ConfigData.isDayEnable("spawn_meteor")
                && ConfigData.isModeEnable("spawn_meteor_enable");

        if (canOverworldNatural) {
            // 获取所有非旁观模式玩家
            List<ServerPlayer> validPlayers = serverLevel.m_6907_().stream().filter(p -> !p.m_5833_()).toList();
            if (!validPlayers.isEmpty()) {
                ServerPlayer target = validPlayers.get(serverLevel.f_46441_.m_188503_(validPlayers.size()));
                planDailyMeteorShower(serverLevel, target.m_146902_(), ConfigData.dimensionConfigData.spawn_meteor_max, ConfigData.dimensionConfigData.spawn_meteor_radius);
            }
        }

        // --- 分发处理队列 ---
        MeteorSchedule schedule = SCHEDULES.get(serverLevel);
        // get rather than computeIfAbsent, so levels that were never scheduled don't gain an entry
        // every tick.
        if (schedule == null) return;

        // 自然事件在触发条件不再满足或事件周期变化时清空计划
        if (schedule.naturalEvent) {
            long eventPeriodKey = LevelDataSava.get(serverLevel).calendar.activeUntil;
            // The natural plan is dropped when a mode, day-stage or config gate turns off, or when
            // activeUntil moves to a new period; since planning ran earlier in this tick, the new
            // period is planned on a later tick.
            if (!canOverworldNatural || schedule.lastPlannedEvent != eventPeriodKey) {
                schedule.tasks.clear();
            }
        }

        // 自然事件使用事件日历的 ticks，强制触发使用世界游戏时间
        long currentGameTime = schedule.naturalEvent ? LevelDataSava.get(serverLevel).calendar.ticks : serverLevel.m_46467_();

        // 每 tick 最多触发 4 颗
        for (int i = 0; i < 4; i++) {
            // At most four due tasks fire per tick and the rest wait: six tasks due at once fire
            // as four, then two on the next tick.
            if (schedule.tasks.isEmpty() || schedule.tasks.peek().targetGameTime > currentGameTime) break;
            TimedMeteorTask task = schedule.tasks.poll();
            // 自然事件在触发时重新选取玩家附近的已加载区块
            ChunkPos actualTarget = schedule.naturalEvent ? loadedPlayerTarget(serverLevel) : task.pos;
            if (actualTarget != null) executeActualSpawn(serverLevel, actualTarget, task.radius);
        }

        // 队列清空后，重置事件类型
        if (schedule.tasks.isEmpty()) {
            schedule.type = DisasterType.NONE;
        }
    }


    /**
     * Draws a random living non-spectator player, then tries up to 24 random chunks in the 7x7
     * area around them that are loaded and inside the border. Failing that, it returns the
     * player's own chunk if that is loaded, else null. There is no used-set here, so two strikes
     * can hit the same chunk.
     */
    public static ChunkPos loadedPlayerTarget(ServerLevel level) {
        List<ServerPlayer> valid = level.m_6907_().stream().filter(p -> p.m_6084_() && !p.m_5833_()).toList();
        if (valid.isEmpty()) return null;
        ServerPlayer host = valid.get(level.f_46441_.m_188503_(valid.size()));
        ChunkPos center = host.m_146902_();
        for (int i = 0; i < 24; i++) {
            ChunkPos pos = new ChunkPos(center.f_45578_ + level.f_46441_.m_188503_(7) - 3, center.f_45579_ + level.f_46441_.m_188503_(7) - 3);
            if (level.m_7726_().m_7131_(pos.f_45578_, pos.f_45579_) != null && level.m_6857_().m_61937_(pos.m_151394_(0))) return pos;
        }
        return level.m_7726_().m_7131_(center.f_45578_, center.f_45579_) == null ? null : center;
    }

    public static long naturalSpawnWindow(ServerLevel level) {
        EventCalendar c = LevelDataSava.get(level).calendar;
        // Ticks left until activeUntil, less a 200-tick margin, clamped to between 1 and 240000.
        // For example, activeUntil 30000 and ticks 24000 give 5800, which a shower then caps at
        // 5000; the floor of 1 keeps the comet's random bound at least 1.
        return Math.max(1L, Math.min(TICKS_PER_DAY * 10L, c.activeUntil - c.ticks - 200L));
    }

    public static long naturalSpawnWindow(long calendarTicks) {
        // Ticks left in the current 24000-tick day, less 200; floorMod keeps negative input in
        // range, so 30000 gives 6000 into the day and a result of 17800.
        return Math.max(1, TICKS_PER_DAY - Math.floorMod(calendarTicks, TICKS_PER_DAY) - 200);
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            // Drops the schedule so its pending tasks don't outlive the level.
            SCHEDULES.remove(serverLevel);
        }
    }

    private static void executeActualSpawn(ServerLevel serverLevel, ChunkPos originChunk, int radiusChunks) {
        RandomSource random = serverLevel.m_213780_();

        // 在区块内随机选取落点
        int randomX = originChunk.m_45604_() + random.m_188503_(16);
        int randomZ = originChunk.m_45605_() + random.m_188503_(16);

        // 落点区块未加载则放弃
        if (!serverLevel.m_46805_(new BlockPos(randomX, serverLevel.m_141937_(), randomZ))) {
            return;
        }

        radiusChunks = Mth.m_14045_(radiusChunks, 1, 24);

        int groundY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, randomX, randomZ);
        // A column whose heightmap value lies below the build floor falls back to the level's
        // m_5736_ height.
        if (groundY < serverLevel.m_141937_()) groundY = serverLevel.m_5736_();

        // Pitch lands between -35 and -60 degrees.
        float realPitch = -35.0f - (random.m_188501_() * 25.0f);

        double angularSpeed = 1.25;
        // 生成高度：不低于世界顶部，且至少高出地面 30 格
        double triggerHeight = serverLevel.m_151558_() + radiusChunks * 0.2;
        // With radius 4, a ground height of 64 and a world top of 320, triggerHeight is 320.8 and
        // the ground bound is 128.6, so spawnY is 320.8.
        double spawnY = Math.max(triggerHeight, groundY + radiusChunks * 1.15 + 60.0);
        if (spawnY - groundY < 30.0) {
            spawnY = groundY + 60.0;
        }

        // Height divided by |tan(pitch)|; at -45 degrees this equals the height, so the example
        // gives 256.8 blocks.
        double horizontalDistance = (spawnY - groundY) / Math.abs(Math.tan(realPitch * 0.017453292F));
        // 水平距离上限 120 格，超出时改用更陡的俯仰角
        boolean isPitchAdjusted = false;
        double maxDistance = 120.0;
        // In the example, 256.8 exceeds 120, so the distance becomes 120 and pitch becomes
        // -atan2(256.8, 120), about -65 degrees.
        if (horizontalDistance > maxDistance) {
            horizontalDistance = maxDistance;
            float safePitch = (float) (-Math.atan2(spawnY - groundY, maxDistance) * 57.29577951308232);
            realPitch = safePitch;
            isPitchAdjusted = true;
        }

        float realYaw = random.m_188501_() * 360.0f;
        float spawnAngleRad = -realYaw * 0.017453292F;

        double offsetX = Mth.m_14031_(spawnAngleRad) * horizontalDistance;
        double offsetZ = Mth.m_14089_(spawnAngleRad) * horizontalDistance;
        // Subtracting the offset puts the spawn point horizontalDistance blocks back from the
        // landing column, opposite the yaw direction.
        double spawnX = randomX + 0.5 - offsetX;
        double spawnZ = randomZ + 0.5 - offsetZ;

        BlockPos spawnPos = BlockPos.m_274561_(spawnX, spawnY, spawnZ);
        ChunkPos spawnChunk = new ChunkPos(spawnPos);
        // 生成点所在区块未加载时，改为在落点正上方生成
        if (!serverLevel.m_46805_(new BlockPos(Mth.m_14107_(spawnX), serverLevel.m_141937_(), Mth.m_14107_(spawnZ)))) {
            // 紧急垂直复位
            spawnX = randomX + 0.5;
            spawnZ = randomZ + 0.5;
            realPitch = -89.9f;
        }

        MultiBlockMeteorEntity meteor = new MultiBlockMeteorEntity(RegisterEntity.MULTI_BLOCK_METEOR.get(), serverLevel);
        // Receives the clamped radius of 1 to 24, the same value the height formula used.
        meteor.setMeteorRadius(radiusChunks);

        meteor.m_7678_(spawnX, spawnY, spawnZ, realYaw, realPitch);
        meteor.setMeteorAngles(realPitch, realYaw, angularSpeed);
        serverLevel.m_7967_(meteor);

        // 调试输出
        if (DEBUG_MODE) {
            sendDebugInfo(serverLevel, "自动落点生成", spawnX, spawnY, spawnZ, randomX, groundY, randomZ, radiusChunks, realPitch, realYaw, angularSpeed, isPitchAdjusted);
        }
    }

    /**
     * 精确控制面板寻址接口
     */
    public static void spawnMeteorTowardsTarget(ServerLevel serverLevel, BlockPos targetPos,
                                                int radiusChunks, float realPitch, float realYaw, double angularSpeed) {
        // Clamps panel input before any geometry: a non-finite pitch becomes -45, and a non-finite
        // yaw becomes 0.
        radiusChunks = Mth.m_14045_(radiusChunks, 1, 24);
        // Limiting pitch to -89.9 to -1 keeps the meteor descending and tan non-zero; at -1
        // degrees the distance far exceeds 120 and is steepened below.
        realPitch = Float.isFinite(realPitch) ? Mth.m_14036_(realPitch, -89.9f, -1f) : -45f;
        realYaw = Float.isFinite(realYaw) ? realYaw : 0f;

        // 各项计算
        int groundY = targetPos.m_123342_();

        // 目标区块未加载则放弃
        if (!serverLevel.m_46805_(targetPos)) return;

        // 生成高度：不低于世界顶部，且至少高出目标 30 格
        double triggerHeight = serverLevel.m_151558_() + radiusChunks * 0.2;
        double spawnY = Math.max(triggerHeight, groundY + radiusChunks * 1.15 + 60.0);
        if (spawnY - groundY < 30.0) {
            spawnY = groundY + 60.0;
        }

        double horizontalDistance = (spawnY - groundY) / Math.abs(Math.tan(realPitch * 0.017453292F));

        boolean isPitchAdjusted = false;
        double maxDistance = 120.0;

        // Same 120-block cap and pitch steepening as executeActualSpawn.
        if (horizontalDistance > maxDistance) {
            horizontalDistance = maxDistance;
            float safePitch = (float) (-Math.atan2(spawnY - groundY, maxDistance) * 57.29577951308232);
            realPitch = safePitch;
            isPitchAdjusted = true;
        }

        float spawnAngleRad = -realYaw * 0.017453292F;
        double offsetX = Mth.m_14031_(spawnAngleRad) * horizontalDistance;
        double offsetZ = Mth.m_14089_(spawnAngleRad) * horizontalDistance;
        double spawnX = targetPos.m_123341_() + 0.5 - offsetX;
        double spawnZ = targetPos.m_123343_() + 0.5 - offsetZ;

        BlockPos spawnPos = BlockPos.m_274561_(spawnX, spawnY, spawnZ);
        ChunkPos spawnChunk = new ChunkPos(spawnPos);
        // 生成点所在区块未加载时，改为在目标正上方生成
        if (!serverLevel.m_46805_(new BlockPos(Mth.m_14107_(spawnX), serverLevel.m_141937_(), Mth.m_14107_(spawnZ)))) {
            // 强制垂直下降瞄准目标
            spawnX = targetPos.m_123341_() + 0.5;
            // Same vertical fallback as the automatic path, aimed at the exact target column.
            spawnZ = targetPos.m_123343_() + 0.5;
            realPitch = -89.9f;
        }

        MultiBlockMeteorEntity meteor = new MultiBlockMeteorEntity(RegisterEntity.MULTI_BLOCK_METEOR.get(), serverLevel);
        meteor.setMeteorRadius(radiusChunks);

        meteor.m_7678_(spawnX, spawnY, spawnZ, realYaw, realPitch);
        meteor.setMeteorAngles(realPitch, realYaw, angularSpeed);
        serverLevel.m_7967_(meteor);

        if (DEBUG_MODE) {
            sendDebugInfo(serverLevel, "精准定向投放", spawnX, spawnY, spawnZ, targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_(), radiusChunks, realPitch, realYaw, angularSpeed, isPitchAdjusted);
        }
    }

    /**
     * 统一全服调试打印机
     */
    private static void sendDebugInfo(ServerLevel level, String triggerType, double sx, double sy, double sz, double tx, double ty, double tz, int radius, float pitch, float yaw, double speed, boolean adjusted) {
        // Sends to every player on the server; the format's argument order is speed, then yaw,
        // then pitch.
        String log = String.format(
                "§b[METEOR-DEBUG] §a类型: §e%s\n" +
                        "§7-> §6生成坐标(Spawn): §f[X:%.2f, Y:%.2f, Z:%.2f]\n" +
                        "§7-> §d目标目标(Target): §f[X:%.2f, Y:%.2f, Z:%.2f]\n" +
                        "§7-> §e体型半径(Radius): §b%d 格 §7| §e移速(Speed): §b%.2f\n" +
                        "§7-> §a偏航角(Yaw): §f%.2f° §7| §a俯仰角(Pitch): §f%.2f° %s",
                triggerType, sx, sy, sz, tx, ty, tz, radius, speed, yaw, pitch,
                (adjusted ? "§c(已进行超距拉陡校正)" : ""));
        level.m_7654_().m_6846_().m_240416_(Component.m_237113_(log), false);
    }

    // --- 自然流星雨规划的别名入口 ---
    public static void startMeteorShower(ServerLevel serverLevel, ChunkPos centerChunk, int baseCount, int baseChunkRadius) {
        // Goes through the same once-per-period guard as the tick-driven planning.
        planDailyMeteorShower(serverLevel, centerChunk, baseCount, baseChunkRadius);
    }

    /**
     * True while any tasks are queued, natural or forced, or once the current period has been
     * planned; false for a level never scheduled.
     */
    public static boolean isOnCooldown(ServerLevel level) {
        MeteorSchedule schedule = SCHEDULES.get(level);
        // 队列非空或当前事件周期已规划过，即处于冷却期
        return schedule != null && (!schedule.tasks.isEmpty() || schedule.lastPlannedEvent == LevelDataSava.get(level).calendar.activeUntil);
    }

    public static DisasterType getActiveDisasterType(ServerLevel level) {
        MeteorSchedule schedule = SCHEDULES.get(level);
        return schedule == null ? DisasterType.NONE : schedule.type;
    }

    /**
     * Returns the type of the first level with queued tasks; WeakHashMap iteration order is
     * unspecified, so with several active levels the result is not fixed.
     */
    public static DisasterType getActiveDisasterType() {
        return SCHEDULES.values().stream()
                .filter(schedule -> !schedule.tasks.isEmpty())
                .map(schedule -> schedule.type)
                .findFirst()
                .orElse(DisasterType.NONE);
    }
}
