/*
 * Runs a rule-driven natural mob spawner at the end of each server level's tick. checkRules hashes
 * every configured rule into one of 20 tick phases, rolls the chance of the rules due this tick
 * and queues SpawnJobs. drain then works through the queue under small budgets of positions,
 * entities and wall-clock time: it picks a position near a random player, chooses an entity type
 * and hands the mob to spawnPreparedMob for finalizing and adding. Per-level queues, phases and
 * cached entity counts live in a WorldWork held in a WeakHashMap keyed by level. busySpawning and
 * activeSpawn are static slots set only around the Forge finalize call, so recordReplacement can
 * accept a substitute mob during that call.
 */
package com.solsanor.event.helper.spawer;

import com.solsanor.client.config.data.SpawnerBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.type.ModeEventType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SpawnerHelper {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * The mob whose finalize event spawnPreparedMob is posting right now, or whatever value was
     * saved before it. recordReplacement only accepts a replacement for this exact mob.
     */
    public static Mob busySpawning;
    /**
     * Frame paired with busySpawning; a finalize handler's replacement is stored here and read
     * back once the event returns.
     */
    private static SpawnFrame activeSpawn;
    /**
     * Added to every mob this spawner finalizes, and again to any replacement mob.
     */
    public static final String SPAWNER_SYSTEM_TAG = "spawner_system_generated";
    /**
     * Followed by the rule name, so rule "zombies" tags its mobs "rule_id_zombies".
     */
    public static final String RULE_TAG_PREFIX = "rule_id_";
    public static boolean DEBUG_MODE = false;
    /**
     * When false, debug messages flagged as failures still go to the log but are not sent to
     * players.
     */
    public static boolean SHOW_FAIL_DETAILS = false;

    /**
     * Per drain call, at most 2 spawn tries and 12 candidate positions. MAX_PENDING_JOBS caps the
     * per-level queue, an attempt gives up after 40 candidates, and draining stops after 1.5 ms.
     */
    private static final int ENTITY_BUDGET = 2;
    private static final int POSITION_BUDGET = 12;
    private static final int MAX_PENDING_JOBS = 128;
    private static final int CANDIDATES_PER_ATTEMPT = 40;
    private static final long WORK_BUDGET_NS = 1_500_000L;
    /**
     * Weak keys let a level that is no longer referenced drop its queued work and cached counts.
     */
    private static final Map<ServerLevel, WorldWork> WORK = new WeakHashMap<>();

    private SpawnerHelper() {}

    /**
     * Does work only in the END phase on server levels. When the template is disabled or has no
     * rules, the level's WorldWork is dropped, so re-enabling starts with an empty queue and
     * rebuilt phases.
     */
    public static void checkRules(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel world)) return;
        SpawnerBuild config = ConfigData.SpawnerData;
        if (!ConfigData.isTemplateEnabled() || config == null || config.rules == null || config.rules.isEmpty()) {
            WORK.remove(world);
            return;
        }

        WorldWork work = WORK.computeIfAbsent(world, ignored -> new WorldWork());
        long now = world.m_46467_();
        // Server is lagging: drop pending work instead of adding more load
        if (world.m_7654_().m_129903_() >= 62.5F) {
            // Queued jobs are discarded rather than deferred; the rules roll again on later ticks.
            work.jobs.clear();
            return;
        }
        // Rebuilds the phase buckets when the config map object is replaced or its size changes.
        // setRules also empties the queue, so jobs built from the previous map are not drained.
        if (work.rules != config.rules || work.ruleCount != config.rules.size()) {
            work.setRules(config.rules);
        }
        // Runs once every 6000 ticks, offset by the dimension id hash so levels refresh on
        // different ticks; a hash mod 6000 of 1234 refreshes at now = 1234, 7234 and so on.
        if (now % 6000 == Math.floorMod(world.m_46472_().m_135782_().hashCode(), 6000)) {
            RuleTracker.refreshCounts(world);
        }
        long deadline = System.nanoTime() + WORK_BUDGET_NS;
        // Rules are spread over 20 tick phases so each one is evaluated once per second
        for (String name : work.phases.get(Math.floorMod(now + world.m_46472_().m_135782_().hashCode(), 20))) {
            SpawnerBuild.Rule rule = config.rules.get(name);
            if (rule != null && rule.conditions != null) enqueueRule(world, work, name, rule);
        }
        // Called on every tick, even when no rule was queued, so leftover jobs keep being worked.
        drain(world, work, deadline);
    }

    public static void clear(ServerLevel world) { WORK.remove(world); }

    private static void debug(ServerLevel world, String name, String message, boolean isFail) {
        if (!DEBUG_MODE) return;
        LOGGER.info("[Spawner][{}][{}] {}", world.m_46472_().m_135782_(), name, message);
        // Messages not flagged as failures always reach players; failures reach them only when
        // SHOW_FAIL_DETAILS is set.
        if(!isFail || (isFail && SHOW_FAIL_DETAILS)) {
            for (ServerPlayer player : world.m_6907_()) {
                player.m_213846_(Component.m_237113_("[Spawner][" + name + "] " + message));
            }
        }
    }

    /**
     * True when any rule lists this level's dimension key name; day windows, chance and caps are
     * not checked.
     */
    public static boolean isDimensionEnabled(ServerLevel world) {
        SpawnerBuild config = ConfigData.SpawnerData;
        if (!ConfigData.isTemplateEnabled() || config == null || config.rules == null) return false;
        for (SpawnerBuild.Rule rule : config.rules.values()) {
            if (rule != null && dimensionMatches(world, rule.conditions)) return true;
        }
        return false;
    }

    /**
     * Exact string match against the name from ModUtils.getDimensionKeyName; null conditions or a
     * null dimension array never match, so such a rule never runs.
     */
    private static boolean dimensionMatches(ServerLevel world, SpawnerBuild.ConditionSection conditions) {
        return conditions != null && conditions.dimensions != null
                && Arrays.asList(conditions.dimensions).contains(ModUtils.getDimensionKeyName(world));
    }

    /**
     * Checks run in order: dimension, day window (which also sets the rule's active flag),
     * capacity, chance roll, queue size, then amount. Only a rule that passes every step is
     * queued.
     */
    private static void enqueueRule(ServerLevel world, WorldWork work, String name, SpawnerBuild.Rule rule) {
        SpawnerBuild.ConditionSection c = rule.conditions;
        if (!dimensionMatches(world, c)) return;
        RuleState state = RuleTracker.getOrCreate(world, name);
        boolean active = dayMatches(c);
        state.setActive(active);
        if (!active) {
            state.setBlockReason("Day Lock");
            return;
        }
        if (!hasCapacity(world, work, rule, state)) return;

        float chance = rule.per_second;
        // In BLOOD mode the chance is multiplied by spawn_weight, so per_second 0.2 with weight
        // 1.5 gives 0.3.
        if (AllSyncValue.Instance.mode == ModeEventType.BLOOD && ConfigData.dimensionConfigData != null) {
            chance *= ConfigData.dimensionConfigData.spawn_weight;
        }
        // Stored before the roll so the tracker shows the chance even on ticks where the roll
        // fails.
        state.setCurrentChance(chance);

        if (chance <= 0 || world.f_46441_.m_188501_() >= chance) return;
        if (work.jobs.size() >= MAX_PENDING_JOBS) { state.setBlockReason("Spawn work pending"); return; }
        // Bounds are scaled like the caps, and getScaled's -1 for a negative value is clamped to 0
        // here. max is raised to at least min.
        int min = Math.max(0, getScaled(rule.min_spawn));
        int max = Math.max(min, getScaled(rule.max_spawn));
        // Draws inclusively from min to max: with min 2 and max 4 the factor is 3, giving 2, 3 or
        // 4. The long literal keeps max - min + 1 from overflowing when max is Integer.MAX_VALUE.
        int amount = min + (int)(world.f_46441_.m_188500_() * (max - min + 1L));
        if (amount <= 0 || rule.attempts <= 0) return;
        // A queued job carries the rule object itself, so drain can tell when the config has since
        // replaced it.
        work.jobs.addLast(new SpawnJob(name, rule, amount));
    }

    /**
     * Jobs are taken from the head and requeued at the tail, so several rules' jobs take turns
     * under the shared position, entity and time budgets.
     */
    private static void drain(ServerLevel world, WorldWork work, long deadline) {
        int positions = 0, entities = 0;
        while (!work.jobs.isEmpty() && positions < POSITION_BUDGET && entities < ENTITY_BUDGET && System.nanoTime() < deadline) {
            SpawnJob job = work.jobs.removeFirst();
            RuleState state = RuleTracker.getOrCreate(world, job.name);
            // Every condition is checked again because the world and config may have changed since
            // queueing. A job failing any check is dropped, not requeued.
            if (work.rules.get(job.name) != job.rule || !dimensionMatches(world, job.rule.conditions)
                    || !dayMatches(job.rule.conditions) || !hasCapacity(world, work, job.rule, state)
                    || world.m_6907_().isEmpty()) continue;

            // The entity type is chosen once per attempt for fixed mob lists; biome rules choose
            // per candidate below.
            if (!job.startedAttempt) {
                job.startedAttempt = true; job.candidates = 0;
                job.type = selectType(world, job.rule);
                // An unresolvable type still uses up one of the job's attempts.
                if (job.type == null && job.rule.mobs_from_biome == null) { job.finishAttempt(); state.setBlockReason("Unknown entity type"); }
            }
            // Checked separately so an attempt that just started also tries a candidate in the
            // same pass, unless it was ended just above.
            if (job.startedAttempt) {
                // Each candidate uses position budget even when no position is found.
                positions++; job.candidates++;
                SpawnPosition candidate = getRandomPosition(world, job);
                EntityType<?> type = candidate == null ? null : job.type;
                if (candidate != null && job.rule.mobs_from_biome != null) type = selectTypeFromBiome(world, candidate.pos, job.rule.mobs_from_biome);
                // Failed candidates keep the attempt open until 40 have been tried, across as many
                // ticks as needed.
                if (candidate == null || type == null || localLimitReached(world, type, job.rule.conditions, candidate.anchor)) {
                    if (job.candidates >= CANDIDATES_PER_ATTEMPT) { state.setBlockReason("No safe spawn position"); job.finishAttempt(); }
                } else {
                    // The entity budget counts spawn tries, not successful spawns.
                    entities++;
                    Mob spawned = spawnAt(world, type, candidate, job);
                    if (spawned != null) {
                        job.spawned++;
                        // The first success fixes the cluster center that getRandomPosition uses
                        // for the job's later attempts.
                        if (job.groupCenter == null) job.groupCenter = candidate.pos;
                        // recordSpawn bumps the cached dimension counts, so hasCapacity sees the
                        // new mob before the next recount.
                        work.recordSpawn(spawned); state.markSpawned(1);
                        if (DEBUG_MODE) debug(world, job.name, "生成 " + type.m_20675_() + " @ " + candidate.pos.m_123344_(), false);
                    }
                    // The attempt is used up whether or not the spawn succeeded.
                    job.finishAttempt();
                }
            }
            // With 3 attempts and an amount of 2, a job is requeued until two mobs have spawned or
            // three attempts have ended.
            if (job.attemptsLeft > 0 && job.spawned < job.amount) work.jobs.addLast(job);
        }
    }

    /**
     * Creates the entity, places it at the block center with a random yaw, may turn it gigantic,
     * checks player distance and then finalizes it. Anything other than a Mob yields null.
     */
    private static Mob spawnAt(ServerLevel world, EntityType<?> type, SpawnPosition candidate, SpawnJob job) {
        Entity entity = null;
        try {
            entity = type.m_20615_(world);
            if (!(entity instanceof Mob mob)) return null;
            mob.m_7678_(candidate.pos.m_123341_() + 0.5, candidate.pos.m_123342_(), candidate.pos.m_123343_() + 0.5, world.f_46441_.m_188501_() * 360.0F, 0.0F);
            // Gigantic chance is 5% in BLOOD mode and 1% otherwise, and also needs the gigantic
            // mode and day switches.
            float giantChance = AllSyncValue.Instance.mode == ModeEventType.BLOOD ? 0.05F : 0.01F;
            if (ConfigData.commonConfigData != null && world.f_46441_.m_188501_() < giantChance
                    && ConfigData.isModeEnable("gigantic_enable") && ConfigData.isDayEnable("gigantic")) {
                // Prepared before canFinalize, so hasPhysicalSpace tests the prepared mob's AABB.
                GiantMobSpawnerHelper.prepareGiantMob(mob, ConfigData.commonConfigData.GianSize);
                mob.getPersistentData().m_128379_(ModUtils.KeyWraps("gigantic"), true);
            }
            if (!playerDistanceMatches(world, mob.m_20182_(), candidate.anchor, job.rule.conditions)) return null;
            return spawnPreparedMob(world, mob, job.name, job.rule, candidate.anchor);
        } catch (Exception exception) {
            WorldWork work = WORK.get(world);
            long now = world.m_46467_();
            // Log at most once every 200 ticks per level
            if (work == null || work.errorReportedAt == Long.MIN_VALUE || now < work.errorReportedAt || now - work.errorReportedAt >= 200L) {
                if (work != null) work.errorReportedAt = now;
                LOGGER.error("Natural spawn failed for rule {} and entity {}", job.name, type, exception);
            }
            return null;
        } finally {
            // SpawnCleanup.discardUnadded receives the entity on every exit path, including early
            // returns and exceptions.
            SpawnCleanup.discardUnadded(entity);
        }
    }

    /**
     * Hook for a finalize handler that substitutes a mob. It is accepted only for the mob being
     * finalized right now, on the same level, when the replacement is already added to the world
     * and passes the m_6084_ and m_213877_ checks.
     */
    public static boolean recordReplacement(Mob original, Mob replacement) {
        SpawnFrame frame = activeSpawn;
        if (original == null || replacement == null || frame == null
                || frame.original != original || busySpawning != original
                || replacement.m_9236_() != original.m_9236_()
                || !replacement.isAddedToWorld() || !replacement.m_6084_() || replacement.m_213877_()) return false;
        frame.replacement = replacement;
        return true;
    }

    private static final class SpawnFrame {
        final Mob original; Mob replacement;
        SpawnFrame(Mob original) { this.original = original; }
    }

    /**
     * Saves and restores both static slots, so a spawn started from inside a finalize handler
     * leaves the outer frame intact. Returns the mob actually in the world, or null.
     */
    private static Mob spawnPreparedMob(ServerLevel world, Mob mob, String ruleName, SpawnerBuild.Rule rule, @Nullable ServerPlayer anchor) {
        Mob previous = busySpawning;
        SpawnFrame previousFrame = activeSpawn;
        SpawnFrame frame = new SpawnFrame(mob);
        try {
            // Runs before tagging, so rejected mobs carry no spawner tags.
            if (!canFinalize(world, mob, rule.conditions)) return null;
            mob.m_20049_(SPAWNER_SYSTEM_TAG); mob.m_20049_(RULE_TAG_PREFIX + ruleName);
            if (rule.scoreboard_tags != null) {
                for (String tag : rule.scoreboard_tags) {
                    if (tag != null && !tag.isBlank()) mob.m_20049_(tag);
                }
            }
            busySpawning = mob; activeSpawn = frame;
            // Posted with NATURAL spawn type and null spawn data and tag.
            ForgeEventFactory.onFinalizeSpawn(
                    mob,
                    world,
                    world.m_6436_(mob.m_20183_()),
                    MobSpawnType.NATURAL,
                    null,
                    null
            );
            // A finalize handler may have replaced the mob with another entity
            Mob actual = frame.replacement != null ? frame.replacement : mob;
            // Tags are applied again because a replacement would lack them; the rule's
            // scoreboard_tags go only to the original mob.
            actual.m_20049_(SPAWNER_SYSTEM_TAG); actual.m_20049_(RULE_TAG_PREFIX + ruleName);
            if (actual.m_213877_() || actual.isSpawnCancelled() || !actual.m_6084_()) return null;
            // The handler may have moved or replaced the mob, so space, height and distance are
            // checked again on the actual mob.
            if (!dimensionMatches(world, rule.conditions) || !hasPhysicalSpace(world, actual)
                    || !heightMatches(world, actual.m_20183_(), rule.conditions)
                    || (anchor != null && !playerDistanceMatches(world, actual.m_20182_(), anchor, rule.conditions))) {
                // A mob already in the world is removed with m_146870_; one not yet added is left
                // to spawnAt's cleanup.
                if (actual.isAddedToWorld()) actual.m_146870_();
                return null;
            }
            if (!actual.isAddedToWorld()) world.m_8860_(actual);
            // Returns null if adding did not take effect or the mob was removed right away.
            return actual.isAddedToWorld() && !actual.m_213877_() ? actual : null;
        } finally {
            activeSpawn = previousFrame;
            busySpawning = previous;
        }
    }

    /**
     * With no_restrictions, only Forge's placement check and a PositionCheck event that does not
     * DENY are needed. Otherwise the rule's night, light and environment filters run first,
     * followed by vanilla placement and Forge's position check.
     */
    private static boolean canFinalize(ServerLevel world, Mob mob, SpawnerBuild.ConditionSection c) {
        if (!dimensionMatches(world, c) || !hasPhysicalSpace(world, mob) || !heightMatches(world, mob.m_20183_(), c)) return false;
        BlockPos pos = mob.m_20183_();
        if (c.no_restrictions) {
            if (!ForgeEventFactory.checkSpawnPlacements(mob.m_6095_(), world, MobSpawnType.NATURAL, pos, world.f_46441_, true)) return false;
            var event = new MobSpawnEvent.PositionCheck(mob, world, MobSpawnType.NATURAL, null);
            MinecraftForge.EVENT_BUS.post(event);
            return event.getResult() != Event.Result.DENY;
        }
        if (c.is_night && !world.m_46462_()) return false;
        int block = world.m_45517_(LightLayer.BLOCK, pos);
        int sky = world.m_45517_(LightLayer.SKY, pos);
        // Light bounds use -1 as unbounded, so min 0 and max 7 allows block light 0 to 7.
        if (c.check_block_light && !inRange(block, c.min_block_light, c.max_block_light)) return false;
        if (c.check_sky_light && !inRange(sky, c.min_sky_light, c.max_sky_light)) return false;
        boolean anyAllowed = c.in_ground || c.in_cave || c.in_air || c.in_water || c.in_lava || c.in_liquid;
        // With no environment flag set, ground spawning is the default.
        boolean groundAllowed = c.in_ground || !anyAllowed;
        boolean inWater = world.m_6425_(pos).m_205070_(FluidTags.f_13131_);
        boolean inLava = world.m_6425_(pos).m_205070_(FluidTags.f_13132_);
        boolean anyLiquid = world.m_46855_(mob.m_20191_());
        // Judged by the block below the feet. The cases are tested in order air, water, lava,
        // other liquid, then solid footing, so a single environment decides the result.
        boolean inAir = world.m_8055_(pos.m_7495_()).m_60795_();
        if (inAir) {
            if (!c.in_air) return false;
        } else if (inWater) {
            if (!c.in_water && !c.in_liquid) return false;
        } else if (inLava) {
            if (!c.in_lava && !c.in_liquid) return false;
        } else if (anyLiquid) {
            if (!c.in_liquid) return false;
        } else {
            int surfaceY = world.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_());
            // Within two blocks below the heightmap counts as surface: with surfaceY 70, y 68 and
            // above is surface, and lower is cave.
            boolean isSurface = pos.m_123342_() >= surfaceY - 2;
            if (isSurface && !groundAllowed) return false;
            if (!isSurface && !c.in_cave) return false;
        }
        if (!SpawnPlacements.m_217074_(mob.m_6095_(), world, MobSpawnType.NATURAL, pos, world.f_46441_)) return false;
        return ForgeEventFactory.checkSpawnPosition(mob, world, MobSpawnType.NATURAL);
    }

    /**
     * Enemies fail on PEACEFUL. The mob's AABB must lie inside the level's vertical limits and the
     * horizontal limits from m_6857_(), with collision chunks ready, before the m_45786_ check
     * runs.
     */
    static boolean hasPhysicalSpace(ServerLevel world, Mob mob) {
        if (!mob.m_6084_() || mob.m_213877_()
                || (mob instanceof Enemy && world.m_46791_() == Difficulty.PEACEFUL)) return false;
        AABB box = mob.m_20191_();
        if (box.f_82289_ < world.m_141937_() || box.f_82292_ > world.m_151558_()
                || box.f_82288_ < world.m_6857_().m_61955_() || box.f_82291_ > world.m_6857_().m_61957_()
                || box.f_82290_ < world.m_6857_().m_61956_() || box.f_82293_ > world.m_6857_().m_61958_()) return false;
        return SpawnEnvironment.collisionChunksReady(world, box) && world.m_45786_(mob);
    }

    @Nullable
    private static SpawnPosition getRandomPosition(ServerLevel world, SpawnJob job) {
        List<ServerPlayer> players = world.m_6907_();
        if (players.isEmpty()) return null;
        ServerPlayer anchor = players.get(world.f_46441_.m_188503_(players.size()));
        if (!anchor.m_6084_() || anchor.m_5833_()) return null;
        SpawnerBuild.ConditionSection c = job.rule.conditions;
        // Later spawns of a job cluster around the first successful position
        BlockPos center = job.groupCenter == null ? anchor.m_20183_() : job.groupCenter;
        // First attempt: max_dist -1 gives 128, and 10000 is capped at 4096. Clustered attempts
        // use group_distance, with at least 1.
        int radius = job.groupCenter == null ? (c.max_dist < 0 ? 128 : Math.min(4096, c.max_dist)) : Math.min(4096, Math.max(1, job.rule.group_distance));
        // Uniform offset from -radius to +radius, 257 values for radius 128.
        int x = center.m_123341_() + world.f_46441_.m_188503_(radius * 2 + 1) - radius;
        int z = center.m_123343_() + world.f_46441_.m_188503_(radius * 2 + 1) - radius;
        BlockPos column = new BlockPos(x, center.m_123342_(), z);
        if (!world.m_6857_().m_61937_(column)) return null;
        LevelChunk chunk = world.m_7726_().m_7131_(x >> 4, z >> 4);
        // The column's chunk and its neighbors within one block must be loaded, or the candidate
        // is skipped.
        if (chunk == null || !SpawnEnvironment.hasLoadedChunks(world, new AABB(column).m_82377_(1.0, 0.0, 1.0))) return null;
        boolean anyAllowed = c.in_ground || c.in_cave || c.in_air || c.in_water || c.in_lava || c.in_liquid;
        boolean groundAllowed = c.in_ground || !anyAllowed;
        // One above the heightmap value at the column, using in-chunk coordinates x & 15 and z &
        // 15.
        int surfaceY = chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15) + 1;
        int y;
        // When both ground and cave are allowed, the surface is chosen half the time.
        boolean pickSurface = groundAllowed && (!c.in_cave || world.f_46441_.m_188503_(2) == 0);
        if (pickSurface) {
            y = surfaceY;
        } else if (c.in_cave) {
            // Cave starting height lies between center y - 64 and center y + 12, clamped inside
            // the level; center y 64 gives 0 to 76.
            int floor = Math.max(world.m_141937_() + 2, center.m_123342_() - 64);
            int ceil = Math.min(world.m_151558_() - 2, center.m_123342_() + 12);
            y = floor + world.f_46441_.m_188503_(Math.max(1, ceil - floor + 1));
        } else {
            // Otherwise the height is center y - 4 to center y + 12, 17 values, clamped to the
            // level.
            y = Math.max(world.m_141937_() + 1, Math.min(world.m_151558_() - 2, center.m_123342_() + world.f_46441_.m_188503_(17) - 4));
        }
        if (!pickSurface && !c.in_air) {
            // Scan downwards for an empty block standing on a sturdy floor
            int steps = c.in_cave ? 48 : 12;
            boolean found = false;
            for (int i = 0; i < steps && y > world.m_141937_(); i++, y--) {
                BlockPos feet = new BlockPos(x, y, z);
                if (chunk.m_8055_(feet).m_60812_(world, feet).m_83281_()
                        && chunk.m_8055_(feet.m_7495_()).m_60783_(world, feet.m_7495_(), Direction.UP)) {
                    found = true;
                    break;
                }
            }
            if (!found) return null;
        }
        BlockPos pos = new BlockPos(x, y, z);
        // Final filters on the chosen block: height window, then optional sturdy or valid floor,
        // then player distance.
        if (!heightMatches(world, pos, c)) return null;
        if (c.sturdy && !chunk.m_8055_(pos.m_7495_()).m_60783_(world, pos.m_7495_(), Direction.UP)) return null;
        if (c.valid_spawn && !chunk.m_8055_(pos.m_7495_()).m_60815_()) return null;
        if (!playerDistanceMatches(world, Vec3.m_82539_(pos), anchor, c)) return null;
        return new SpawnPosition(pos, anchor);
    }

    private record SpawnPosition(BlockPos pos, ServerPlayer anchor) {}

    /**
     * Squared distances avoid square roots. The vertical gap is truncated to an int before its
     * range check.
     */
    private static boolean playerDistanceMatches(ServerLevel world, Vec3 pos, ServerPlayer anchor, SpawnerBuild.ConditionSection c) {
        if (!anchor.m_6084_() || anchor.m_5833_()) return false;
        double distance = pos.m_82557_(anchor.m_20182_());
        if (c.max_dist >= 0 && distance > (double) c.max_dist * c.max_dist) return false;
        if (!inRange((int) Math.abs(pos.f_82480_ - anchor.m_20186_()), c.vertical_min_dist, c.vertical_max_dist)) return false;
        // min_dist -1 gives 24, 4 is raised to 8, and 30 stays 30; this applies to every live
        // player, not just the anchor.
        int minimum = c.min_dist < 0 ? 24 : Math.max(8, c.min_dist);
        for (ServerPlayer player : world.m_6907_()) {
            if (!player.m_6084_() || player.m_5833_()) continue;
            double d2 = pos.m_82557_(player.m_20182_());
            if (d2 < (double) minimum * minimum) return false;
            // Nearby players must not be able to see the spawn position
            if (d2 < 24.0D * 24.0D) {
                Vec3 eye = player.m_146892_();
                Vec3 body = pos.m_82520_(0.0, 1.0, 0.0);
                Vec3 direction = body.m_82546_(eye);
                // Players facing away are ignored, even within 24 blocks.
                if (!SpawnEnvironment.inViewCone(player.m_20154_(), direction)) continue;
                // Unloaded chunks along the sight line reject the spot rather than being traced.
                if (!SpawnEnvironment.hasLoadedChunks(world, new AABB(eye, body).m_82400_(1.0))) return false;
                // A MISS means nothing blocks the line from eye to body, so the player would see
                // the spawn.
                if (world.m_45547_(new ClipContext(eye, body, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_6662_() == HitResult.Type.MISS) return false;
            }
        }
        return true;
    }

    private static boolean heightMatches(ServerLevel world, BlockPos pos, SpawnerBuild.ConditionSection c) {
        // Positions failing m_151570_ are rejected before the height window.
        if (world.m_151570_(pos)) return false;
        return inRange(pos.m_123342_(), c.min_height, c.max_height);
    }
    private static boolean inRange(int value, int min, int max) {
        // -1 disables either bound independently.
        return (min == -1 || value >= min) && (max == -1 || value <= max);
    }
    private static boolean dayMatches(SpawnerBuild.ConditionSection c) {
        // Both ends are inclusive; -1 leaves that end open.
        long day = ConfigData.effectiveDay();
        return (c.min_day_count == -1 || day >= c.min_day_count) && (c.max_day_count == -1 || day <= c.max_day_count);
    }

    /**
     * The per-rule cap uses RuleTracker's count. Dimension caps use WorldWork's cached counts,
     * which are refreshed only when one of those caps is set.
     */
    private static boolean hasCapacity(ServerLevel world, WorldWork work, SpawnerBuild.Rule rule, RuleState state) {
        SpawnerBuild.ConditionSection c = rule.conditions;
        if (c.max_this != -1 && state.getCount() >= getScaled(c.max_this)) { state.setBlockReason("Rule Max Out"); return false; }
        if (c.max_total == -1 && c.max_hostile == -1 && c.max_peaceful == -1 && c.max_neutral == -1) return true;
        work.refreshCounts(world);
        if ((c.max_total != -1 && work.total >= getScaled(c.max_total))
                || (c.max_hostile != -1 && work.hostile >= getScaled(c.max_hostile))
                || (c.max_peaceful != -1 && work.peaceful >= getScaled(c.max_peaceful))
                || (c.max_neutral != -1 && work.neutral >= getScaled(c.max_neutral))) {
            state.setBlockReason("Dimension Max Out"); return false;
        }
        return true;
    }

    /**
     * Counts entities of this type in a box around the anchor's block, grown by 64. A scaled limit
     * of 0 counts as already reached, and iteration stops as soon as the limit is hit.
     */
    private static boolean localLimitReached(ServerLevel world, EntityType<?> type, SpawnerBuild.ConditionSection c, ServerPlayer anchor) {
        if (c.max_local < 0) return false;
        int limit = getScaled(c.max_local);
        if (limit <= 0) return true;
        int[] count = new int[]{0};
        world.m_142646_().m_142137_(type, new AABB(anchor.m_20183_()).m_82400_(64.0), found -> {
            if (found.m_6084_()) count[0]++;
            return count[0] >= limit ? AbortableIterationConsumer.Continuation.ABORT : AbortableIterationConsumer.Continuation.CONTINUE;
        });
        return count[0] >= limit;
    }

    /**
     * Weights are used only when at least as many weights as mobs are given; null, non-finite and
     * non-positive weights are skipped. Weights 1 and 3 give a total of 4, and a roll of 2.5
     * leaves 1.5 after the first and -1.5 after the second, choosing index 1.
     */
    @Nullable private static EntityType<?> selectType(ServerLevel world, SpawnerBuild.Rule rule) {
        if (rule.mobs_from_biome != null) return null;
        if (rule.mobs == null || rule.mobs.length == 0) return null;
        int index = 0;
        if (rule.weights != null && rule.weights.length >= rule.mobs.length) {
            double total = 0.0D;
            for (int i = 0; i < rule.mobs.length; i++) {
                if (rule.weights[i] != null && Float.isFinite(rule.weights[i]) && rule.weights[i] > 0.0F) {
                    total += rule.weights[i];
                }
            }
            if (total > 0.0D) {
                double roll = world.f_46441_.m_188500_() * total;
                for (int i = 0; i < rule.mobs.length; i++) {
                    Float weight = rule.weights[i];
                    if (weight == null || !Float.isFinite(weight) || weight <= 0.0F) continue;
                    roll -= weight;
                    if (roll < 0.0D) {
                        index = i;
                        break;
                    }
                }
            }
        }
        // With no usable weights the first mob is chosen; an unknown or null id yields null.
        String id = rule.mobs[index];
        ResourceLocation key = id == null ? null : ResourceLocation.m_135820_(id);
        return key == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(key);
    }
    @Nullable private static EntityType<?> selectTypeFromBiome(ServerLevel world, BlockPos pos, MobCategory category) {
        // Needs chunks loaded within 6 blocks horizontally; an empty biome spawn list for the
        // category yields null.
        if (!SpawnEnvironment.hasLoadedChunks(world, new AABB(pos).m_82377_(6.0, 0.0, 6.0))) return null;
        return world.m_204166_(pos).m_203334_().m_47518_().m_151798_(category).m_216829_(world.f_46441_)
                .map(data -> data.f_48404_).orElse(null);
    }
    /**
     * Negative inputs stay -1 so callers treat them as unlimited. In BLOOD mode, 10 with weight
     * 1.5 gives 15; results are clamped to 0 through Integer.MAX_VALUE.
     */
    private static int getScaled(int base) {
        if (base < 0) return -1;
        double scale = AllSyncValue.Instance.mode == ModeEventType.BLOOD && ConfigData.dimensionConfigData != null ? ConfigData.dimensionConfigData.spawn_weight : 1.0;
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0, base * scale));
    }

    /**
     * Mutable progress of one queued rule roll: attempts left, mobs spawned, candidates tried in
     * the current attempt and the cluster center.
     */
    private static final class SpawnJob {
        final String name; final SpawnerBuild.Rule rule; final int amount;
        int attemptsLeft, spawned, candidates;
        boolean startedAttempt; EntityType<?> type; BlockPos groupCenter;
        SpawnJob(String name, SpawnerBuild.Rule rule, int amount) {
            this.name = name; this.rule = rule; this.amount = amount; this.attemptsLeft = rule.attempts;
        }
        /**
         * Clearing startedAttempt makes drain pick a new type and reset the candidate count on the
         * next pass.
         */
        void finishAttempt() { attemptsLeft--; startedAttempt = false; type = null; }
    }

    /**
     * Per-level spawner state; it is used only from the level tick and the spawn path.
     */
    private static final class WorldWork {
        Map<String, SpawnerBuild.Rule> rules; int ruleCount;
        final List<List<String>> phases = new ArrayList<>(); final ArrayDeque<SpawnJob> jobs = new ArrayDeque<>();
        long countsAt = Long.MIN_VALUE, errorReportedAt = Long.MIN_VALUE; int total, hostile, peaceful, neutral;
        /**
         * Each non-null rule name goes to bucket floorMod(hashCode, 20), so each rule is rolled on
         * one tick in every 20.
         */
        void setRules(Map<String, SpawnerBuild.Rule> rules) {
            this.rules = rules; ruleCount = rules.size(); phases.clear(); jobs.clear();
            for (int i = 0; i < 20; i++) phases.add(new ArrayList<>());
            for (String name : rules.keySet()) {
                if (name != null) phases.get(Math.floorMod(name.hashCode(), 20)).add(name);
            }
        }
        void recordSpawn(Mob mob) {
            // Skipped until the first full count, since incrementing zeroed counters would
            // undercount.
            if (countsAt == Long.MIN_VALUE) return;
            total++;
            if (mob instanceof Enemy) hostile++; else if (mob instanceof NeutralMob) neutral++; else peaceful++;
        }
        // Recounts the level's entities at most once every 20 ticks
        void refreshCounts(ServerLevel world) {
            long now = world.m_46467_();
            // A recount also happens when the tick value is below the last count time.
            if (countsAt != Long.MIN_VALUE && now >= countsAt && now - countsAt < 20L) return;
            countsAt = now; total = hostile = peaceful = neutral = 0;
            // Entities for which m_213877_() is true are skipped. total counts every other entity,
            // while the categories count only Mobs passing m_6084_(), so total can exceed their
            // sum.
            for (Entity entity : world.m_142646_().m_142273_()) {
                if (entity.m_213877_()) continue;
                total++;
                if (entity instanceof Mob mob && mob.m_6084_()) {
                    if (mob instanceof Enemy) hostile++; else if (mob instanceof NeutralMob) neutral++; else peaceful++;
                }
            }
        }
    }
}
