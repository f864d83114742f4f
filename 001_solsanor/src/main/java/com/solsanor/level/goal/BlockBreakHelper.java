/*
 * Static, shared state and helpers for mobs that dig through blocks toward an attack target. They
 * cover per-mob memory of target blocks, break-time and dig-speed maths, loot routed into a
 * virtual inventory, per-level mining locks, and a record of recently placed support blocks.
 * Reachability, line of sight, mining approach paths and stuck detection round it out. Per-mob
 * data lives in static maps keyed by the mob's UUID and stays there until the matching clear
 * method runs. Per-level data uses WeakHashMap keys, so a level's entries go away once the level
 * object is no longer referenced elsewhere. A mining lock lasts only 200 game ticks past its last
 * claim, so a miner must keep re-claiming its block while it works.
 */
package com.solsanor.level.goal;

import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.RegisterEntityAttributes;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.ForgeMod;

public final class BlockBreakHelper {


    private BlockBreakHelper() {
    }

    /* ==========================================
     * 记忆系统 (目标方块记忆)
     * ========================================== */
    private static final Map<UUID, List<BlockPos>> SHARED_MEMORY = new ConcurrentHashMap<>();
    /**
     * Cap on remembered positions per mob; once full, the oldest entry (index 0) is evicted to
     * make room.
     */
    private static final int MAX_MEMORY = 10;
    public static final double MINING_PUSH_TOLERANCE = 1.5;

    /**
     * Creates the list on first access, even for a pure read, and returns the live list, so
     * callers' changes alter the stored memory. A CopyOnWriteArrayList lets it be iterated while
     * another path edits it.
     */
    public static List<BlockPos> getRememberedTargets(Mob zombie) {
        return SHARED_MEMORY.computeIfAbsent(zombie.m_20148_(), k -> new CopyOnWriteArrayList<>());
    }

    /**
     * Stores an immutable copy so a caller's later mutation of a mutable position cannot corrupt
     * the memory; duplicates are ignored. With 10 entries stored, adding an 11th drops the first
     * one added.
     */
    public static void rememberTarget(Mob zombie, BlockPos pos) {
        if (pos == null) return;
        List<BlockPos> memory = getRememberedTargets(zombie);
        BlockPos imm = pos.m_7949_();
        if (!memory.contains(imm)) {
            if (memory.size() >= MAX_MEMORY) memory.remove(0);
            memory.add(imm);
        }
    }

    /**
     * Drops remembered positions whose block is now air, i.e. targets that have already been
     * cleared.
     */
    public static void cleanupExpiredRememberedTargets(Mob zombie) {
        List<BlockPos> memory = getRememberedTargets(zombie);
        memory.removeIf(pos -> zombie.m_9236_().m_8055_(pos).m_60795_());
    }

    /**
     * Removes the whole list; the next getRememberedTargets call starts a fresh empty one.
     */
    public static void clearMemory(Mob zombie) {
        SHARED_MEMORY.remove(zombie.m_20148_());
    }

    /* ==========================================
     * 挖掘核心 (Tick 计算与掉落)
     * ========================================== */
    public static int computeTickToBreak(Mob zombie, BlockPos pos, BlockState state, ItemStack tool) {
        // A negative hardness marks an unbreakable block and yields Integer.MAX_VALUE; zero
        // hardness breaks in a single tick.
        float hardness = state.m_60800_(zombie.m_9236_(), pos);
        if (hardness < 0.0F) return Integer.MAX_VALUE;
        if (hardness == 0.0F) return 1;

        float digSpeed = getDigSpeed(zombie, state, tool);
        // 没有破坏速度属性或其值不为正时按 0.01 计算
        double breakerScale = zombie.m_21051_(RegisterEntityAttributes.BREAKER_SPEED) != null ? zombie.m_21133_(RegisterEntityAttributes.BREAKER_SPEED) : 0.01D;
        if (breakerScale <= 0.0D) breakerScale = 0.01D;

        // Progress per tick is dig speed over hardness, scaled by the breaker-speed attribute; for
        // example speed 1.0, hardness 2.0 and scale 0.25 give 0.125 per tick, so ceil(1/0.125) = 8
        // ticks.
        double progressPerTick = (digSpeed / hardness) * breakerScale;
        // The 1e-12 floor stops division by zero when dig speed is 0; 1/1e-12 is 1e12, and the int
        // cast saturates that to Integer.MAX_VALUE.
        int ticks = Math.max(1, (int) Math.ceil(1.0 / Math.max(1e-12, progressPerTick)));

        return Math.max(1, Math.min(Integer.MAX_VALUE, ticks));
    }

    public static float getDigSpeed(Mob zombie, BlockState state, ItemStack tool) {
        // 空手时基础速度为 1.0F
        float speed = tool.m_41619_() ? 1.0F : tool.m_41691_(state);
        // The efficiency bonus applies only when the tool is already faster than a bare hand on
        // this state, and adds level squared plus one, so level 3 adds 10.
        if (speed > 1.0F) {
            int eff = EnchantmentHelper.m_44843_(Enchantments.f_44984_, tool);
            if (eff > 0) speed += (float)(eff * eff + 1);
        }
        // A dig-speed boost effect multiplies speed by 1 + 0.2 × (amplifier + 1); amplifier 1
        // gives ×1.4.
        if (MobEffectUtil.m_19584_(zombie)) {
            speed *= 1.0F + (float)(MobEffectUtil.m_19586_(zombie) + 1) * 0.2F;
        }
        // Mining fatigue multiplies by 0.3, 0.09 or 0.0027 for amplifiers 0 to 2, and by 8.1E-4
        // for anything higher.
        if (zombie.m_21023_(MobEffects.f_19599_)) {
            int ampl = zombie.m_21124_(MobEffects.f_19599_).m_19564_();
            float reduce;
            switch (ampl) {
                case 0: reduce = 0.3F; break;
                case 1: reduce = 0.09F; break;
                case 2: reduce = 0.0027F; break;
                default: reduce = 8.1E-4F; break;
            }
            speed *= reduce;
        }
        // With eyes under water and no water-mining enchantment on the mob, speed drops to a
        // fifth.
        if (zombie.isEyeInFluidType(ForgeMod.WATER_TYPE.get()) && !EnchantmentHelper.m_44934_(zombie)) {
            speed /= 5.0F;
        }
        return speed;
    }

    /**
     * Rolls the block's loot with the block centre, the tool and the breaking mob as context.
     * Items that count as useful go into the mob's virtual inventory, and only what does not fit
     * spills out as an item entity at the block centre. All other drops spill whole at the same
     * point. The inventory is saved once, after every drop has been handled.
     */
    public static void dropBlockLoot(ServerLevel level, Mob zombie, BlockPos pos, BlockState state, ItemStack tool) {
        List<ItemStack> drops = state.m_287290_(new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                .m_287286_(LootContextParams.f_81463_, tool)
                .m_287289_(LootContextParams.f_81455_, zombie));

        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(zombie);

        for (ItemStack stack : drops) {
            if (inv != null && ZombieVirtualInventory.isUsefulItem(stack)) {
                int leftover = inv.addItem(stack);
                if (leftover > 0) {
                    // The spill is a copy resized to the leftover count, so only the part that did
                    // not fit is dropped.
                    ItemStack spillStack = stack.m_41777_();
                    spillStack.m_41764_(leftover);
                    level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, spillStack));
                }
            } else {
                level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack));
            }
        }
        if (inv != null) {
            inv.saveToNBT();
        }
    }

    /**
     * A lock records who holds a block, under which driver, and the game time of the last claim.
     */
    private record MiningLock(UUID owner, ActionArbiter.Driver driver, long refreshedAt) {}
    private static final Map<ServerLevel, Map<BlockPos, MiningLock>> MINING_LOCKS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Game time at which a support block was placed at each position, per level.
     */
    private static final Map<ServerLevel, Map<BlockPos, Long>> PLACED_SUPPORTS = Collections.synchronizedMap(new WeakHashMap<>());

    private static Map<BlockPos, MiningLock> miningLocks(ServerLevel level) {
        return MINING_LOCKS.computeIfAbsent(level, ignored -> new HashMap<>());
    }

    /**
     * Expiry is checked lazily: a lock not refreshed for over 200 ticks is deleted here and
     * treated as free. A lock held by the asking mob itself never counts as blocking.
     */
    public static boolean isMiningLockedByOther(ServerLevel level, Mob zombie, BlockPos pos) {
        Map<BlockPos, MiningLock> locks = miningLocks(level);
        MiningLock lock = locks.get(pos);
        if (lock == null) return false;
        if (level.m_46467_() - lock.refreshedAt() > 200L) {
            locks.remove(pos);
            return false;
        }
        return !lock.owner().equals(zombie.m_20148_());
    }

    /**
     * Claims without a driver; such a lock can only be released through the matching driverless
     * overload.
     */
    public static boolean claimMiningBlock(ServerLevel level, Mob zombie, BlockPos pos) {
        return claimMiningBlock(level, zombie, pos, ActionArbiter.Driver.NONE);
    }

    /**
     * When a driver is given, the mob must currently own it in ActionArbiter. Every 20th game tick
     * the claim also sweeps all expired locks in the level. The put overwrites the mob's own lock
     * with a fresh time, so re-claiming each tick keeps the block held.
     */
    public static boolean claimMiningBlock(ServerLevel level, Mob zombie, BlockPos pos, ActionArbiter.Driver driver) {
        if (driver != ActionArbiter.Driver.NONE && !ActionArbiter.owns(zombie, driver)) return false;
        if (isMiningLockedByOther(level, zombie, pos)) return false;
        Map<BlockPos, MiningLock> locks = miningLocks(level);
        if (level.m_46467_() % 20L == 0L) {
            locks.values().removeIf(lock -> level.m_46467_() - lock.refreshedAt() > 200L);
        }
        locks.put(pos.m_7949_(), new MiningLock(zombie.m_20148_(), driver, level.m_46467_()));
        return true;
    }

    public static void releaseMiningBlock(ServerLevel level, Mob zombie, BlockPos pos) {
        releaseMiningBlock(level, zombie, pos, ActionArbiter.Driver.NONE);
    }

    /**
     * Releases only when both owner and driver match the stored lock; a release by another mob, or
     * under a different driver, leaves the lock in place.
     */
    public static void releaseMiningBlock(ServerLevel level, Mob zombie, BlockPos pos, ActionArbiter.Driver driver) {
        if (pos == null) return;
        Map<BlockPos, MiningLock> locks = miningLocks(level);
        MiningLock lock = locks.get(pos);
        if (lock != null && lock.owner().equals(zombie.m_20148_()) && lock.driver() == driver) locks.remove(pos);
    }

    /**
     * Drops every lock this mob holds in its current level; on a non-server level it does nothing.
     */
    public static void clearMiningLocks(Mob zombie) {
        if (!(zombie.m_9236_() instanceof ServerLevel level)) return;
        miningLocks(level).values().removeIf(lock -> lock.owner().equals(zombie.m_20148_()));
    }

    /**
     * Each call first purges records older than 1200 ticks, then stamps this position with the
     * current time.
     */
    public static void rememberPlacedSupport(ServerLevel level, BlockPos pos) {
        Map<BlockPos, Long> supports = PLACED_SUPPORTS.computeIfAbsent(level, ignored -> new HashMap<>());
        supports.values().removeIf(time -> level.m_46467_() - time > 1200L);
        supports.put(pos.m_7949_(), level.m_46467_());
    }

    /**
     * A support stays protected for 1200 ticks after placement and only while the position is not
     * empty; stale records are removed on lookup.
     */
    public static boolean isProtectedSupport(ServerLevel level, BlockPos pos) {
        Map<BlockPos, Long> supports = PLACED_SUPPORTS.get(level);
        if (supports == null) return false;
        Long placedAt = supports.get(pos);
        if (placedAt == null) return false;
        if (level.m_46467_() - placedAt > 1200L || level.m_46859_(pos)) {
            supports.remove(pos);
            return false;
        }
        return true;
    }

    /**
     * Returns false when some living mob stands on this block's collision shape, and true when the
     * shape is empty or nobody stands on it. A mob qualifies when its feet height lies between the
     * block's y and y + 1.2 and a thin slab under its box touches a collision box moved to the
     * block's position. For a block at y 64 and a mob at y 65, the slab 64.94–65.01 meets the full
     * cube 64–65. The calling mob is not excluded.
     */
    public static boolean isSupportingMob(ServerLevel level, BlockPos pos) {
        VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
        if (shape.m_83281_()) return false;
        List<AABB> boxes = shape.m_83299_();
        AABB area = new AABB(pos).m_82363_(0.0, 1.2, 0.0);
        return !level.m_6443_(Mob.class, area, other -> {
            if (!other.m_6084_()) return false;
            if (other.m_20186_() < pos.m_123342_() || other.m_20186_() > pos.m_123342_() + 1.2) return false;
            AABB mobBox = other.m_20191_();
            AABB feet = new AABB(mobBox.f_82288_, mobBox.f_82289_ - 0.06, mobBox.f_82290_, mobBox.f_82291_, mobBox.f_82289_ + 0.01D, mobBox.f_82293_);
            for (AABB box : boxes) {
                if (box.m_82338_(pos).m_82381_(feet)) return true;
            }
            return false;
        }).isEmpty();
    }

    /* ==========================================
     * 路径与视线计算缓存
     * ========================================== */
    public static LivingEntity getAttackTarget(Mob zombie) {
        // 目标需存活、同维度，且不是创造或旁观模式的玩家
        LivingEntity target = zombie.m_6274_().m_21874_(MemoryModuleType.f_26372_)
                ? zombie.m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null) : zombie.m_5448_();
        if (target == null || !target.m_6084_() || target.m_9236_() != zombie.m_9236_()) return null;
        if (target instanceof ServerPlayer sp && (sp.m_7500_() || sp.m_5833_())) return null;
        return target;
    }

    /**
     * Cached reachability result, valid only while every recorded input still matches.
     */
    private record TargetPath(ServerLevel level, UUID target, BlockPos targetPos, BlockPos zombiePos, Class<?> navClass, long terrain, long checkedAt, boolean reachable) {}
    private static final Map<UUID, TargetPath> TARGET_PATHS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The deferral flag is reset first so the later check refers only to this call's path request.
     * Within melee range the answer is yes without pathfinding: width 0.6 gives 1.2² + target
     * width 0.6 = 2.04, about 1.43 blocks. That also needs a height gap of at most 1.5 and the
     * target being seen. Targets beyond 20 blocks (400 = 20²) are never reachable. A deferred
     * request returns false and is not cached.
     */
    public static boolean canReachAttackTarget(ServerLevel level, Mob zombie) {
        PathShareManager.clearDeferred(zombie);
        LivingEntity target = getAttackTarget(zombie);
        if (target == null) return false;

        double distSq = zombie.m_20280_(target);
        double melee = zombie.m_20205_() * 2.0D;
        if (distSq <= melee * melee + target.m_20205_() && Math.abs(zombie.m_20186_() - target.m_20186_()) <= 1.5 && zombie.m_21574_().m_148306_(target)) return true;
        if (distSq > 400.0) return false;

        TargetPath cached = TARGET_PATHS.get(zombie.m_20148_());
        // A cached answer is reused only for the same level, target, target block, mob block,
        // navigation class and terrain version. Its age must be under 10 ticks for a reachable
        // result or 6 ticks for an unreachable one; a check time in the future forces a recompute.
        if (cached != null && cached.level() == level && cached.target().equals(target.m_20148_()) && cached.targetPos().equals(target.m_20183_()) && cached.zombiePos().equals(zombie.m_20183_()) && cached.navClass() == zombie.m_21573_().getClass() && cached.terrain() == PathShareManager.terrainVersion(level) && level.m_46467_() >= cached.checkedAt() && level.m_46467_() - cached.checkedAt() < (cached.reachable() ? 10L : 6L)) {
            return cached.reachable();
        }

        Path path = zombie.m_21573_().m_6570_(target, 0);
        if (PathShareManager.wasDeferred(zombie)) return false;
        // Reachable means the path reaches its goal and its end node is exactly the target's block
        // position.
        boolean ready = path != null && path.m_77403_() && path.m_77395_() != null && path.m_77395_().m_77288_().equals(target.m_20183_());
        TARGET_PATHS.put(zombie.m_20148_(), new TargetPath(level, target.m_20148_(), target.m_20183_().m_7949_(), zombie.m_20183_().m_7949_(), zombie.m_21573_().getClass(), PathShareManager.terrainVersion(level), level.m_46467_(), ready));
        return ready;
    }

    public static boolean canSeeBlock(ServerLevel level, Mob zombie, BlockPos pos) {
        return canSeeBlockFrom(level, zombie, zombie.m_146892_(), pos);
    }

    /**
     * Traces collision shapes while ignoring fluids; the block counts as visible if the ray
     * reaches its centre unblocked or the first block hit is the block itself.
     */
    private static boolean canSeeBlockFrom(ServerLevel level, Mob zombie, Vec3 start, BlockPos pos) {
        BlockHitResult hit = level.m_45547_(new ClipContext(start, Vec3.m_82512_(pos), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, zombie));
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82425_().equals(pos);
    }

    /**
     * Candidate standing spots fill the 3×3 columns around the target, from the mob's rounded-up
     * height below it to one above. A height of 1.95 rounds to 2, giving y offsets -2 to 1 and 36
     * candidates. The path is returned only if it reaches its goal and ends on one of the
     * candidates; otherwise the result is null.
     */
    public static Path createMiningApproachPath(ServerLevel level, Mob zombie, BlockPos target, double reachSq) {
        HashSet<BlockPos> approaches = new HashSet<>();
        int height = Mth.m_14167_(zombie.m_20206_());
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) for (int y = -height; y <= 1; y++) {
            BlockPos pos = target.m_7918_(x, y, z);
            // 站立点需已加载且脚下方块有碰撞箱
            if (!level.m_46805_(pos) || level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_()) continue;
            Vec3 feet = Vec3.m_82539_(pos);
            Vec3 eye = feet.m_82520_(0.0, zombie.m_20192_(), 0.0);
            // Rejects spots whose eye position, at mob eye height above the spot centre, is
            // farther than reachSq from the target's centre.
            if (eye.m_82557_(Vec3.m_82512_(target)) > reachSq) continue;
            // 站立点需容得下僵尸的碰撞箱，且能从眼睛看到目标方块
            AABB checkBox = zombie.m_20191_().m_82383_(feet.m_82546_(zombie.m_20182_()));
            if (!level.m_45756_(zombie, checkBox) || !canSeeBlockFrom(level, zombie, eye, target)) continue;
            approaches.add(pos);
        }
        if (approaches.isEmpty()) return null;
        Path path = zombie.m_21573_().m_26548_(approaches, 0);
        return path != null && path.m_77403_() && path.m_77395_() != null && approaches.contains(path.m_77395_().m_77288_()) ? path : null;
    }

    /* ==========================================
     * 物理判定与僵尸自身状态维持
     * ========================================== */
    private static final Map<UUID, Vec3> LAST_POSITIONS = new ConcurrentHashMap<>();
    /**
     * Together with the map above, an anchor position and the tick count when it was set, per mob.
     */
    private static final Map<UUID, Integer> LAST_POSITION_TICKS = new ConcurrentHashMap<>();

    /**
     * The anchor moves whenever the mob is more than 1.5 blocks (2.25 squared) from it, and that
     * call returns false. The mob counts as stuck after staying within 1.5 blocks of the anchor
     * for 60 or more of its ticks. Without a target, or while its path request is deferred, it is
     * never stuck.
     */
    public static boolean isStuck(Mob zombie) {
        if (PathShareManager.wasDeferred(zombie)) return false;

        LivingEntity target = getAttackTarget(zombie);
        if (target == null) return false;
        if (zombie.m_21573_().m_26571_()) return true;

        Vec3 lastPos = LAST_POSITIONS.get(zombie.m_20148_());
        int lastTick = LAST_POSITION_TICKS.getOrDefault(zombie.m_20148_(), 0);

        if (lastPos == null || zombie.m_20238_(lastPos) > 2.25) {
            LAST_POSITIONS.put(zombie.m_20148_(), zombie.m_20182_());
            LAST_POSITION_TICKS.put(zombie.m_20148_(), zombie.f_19797_);
            return false;
        }

        return zombie.f_19797_ - lastTick >= 60;
    }

    private static final Map<UUID, Integer> COLLISION_START_TICKS = new ConcurrentHashMap<>();
    private static final int FAST_STUCK_TICKS = 20;

    /**
     * Horizontal collision starts a timer on its first tick; after 20 ticks of continuous
     * collision the mob is stuck. A collision starting at tick 100 reports stuck from tick 120.
     * Once free of collision, the timer is cleared and the slower position check decides.
     */
    public static boolean isStuckFast(Mob zombie) {
        if (PathShareManager.wasDeferred(zombie)) return false;

        LivingEntity target = getAttackTarget(zombie);
        if (target == null) return false;
        if (zombie.m_21573_().m_26571_()) return true;

        if (zombie.f_19862_) {
            int t0 = COLLISION_START_TICKS.computeIfAbsent(zombie.m_20148_(), k -> zombie.f_19797_);
            return zombie.f_19797_ - t0 >= FAST_STUCK_TICKS;
        }

        COLLISION_START_TICKS.remove(zombie.m_20148_());
        return isStuck(zombie);
    }

    public static void clearCollisionTracking(Mob zombie) {
        COLLISION_START_TICKS.remove(zombie.m_20148_());
    }

    // 沿攻击目标方向（无目标时沿视线）逐层射线检测，返回最近的可破坏障碍方块
    public static BlockPos findFrontObstacle(ServerLevel level, Mob zombie, int maxHorizontalReach, int maxVerticalReach) {
        if (level == null || zombie == null || !zombie.m_6084_()) return null;
        LivingEntity target = getAttackTarget(zombie);
        Vec3 look = target != null
                ? target.m_20182_().m_82546_(zombie.m_20182_())
                : zombie.m_20154_();
        look = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (look.m_82556_() < 1.0E-6D) return null;
        look = look.m_82541_().m_82490_(Math.max(1, maxHorizontalReach));

        // Casts one horizontal ray per block of height, capped by maxVerticalReach and never fewer
        // than one. Each ray starts 0.5 above the previous and at most 0.1 below the mob's top.
        // Height 1.95 with reach 3 gives rays at +0.5 and +1.5.
        int scanHeight = Math.max(1, Math.min(maxVerticalReach, Mth.m_14167_(zombie.m_20206_())));
        BlockPos closest = null;
        double min = Double.MAX_VALUE;

        for (int i = 0; i < scanHeight; i++) {
            Vec3 origin = zombie.m_20182_().m_82520_(0.0, Math.min(zombie.m_20206_() - 0.1, i + 0.5), 0.0);
            Vec3 end = origin.m_82549_(look);
            BlockHitResult hit = level.m_45547_(new ClipContext(origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, zombie));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                BlockPos p = hit.m_82425_();
                BlockState state = level.m_8055_(p);
                // Air, replaceable states, shapes without collision, one specific excluded block
                // type and snow layers are not treated as obstacles.
                if (!state.m_60795_() && !state.m_247087_() && !state.m_60812_(level, p).m_83281_() && !state.m_60713_(Blocks.f_50125_) && !(state.m_60734_() instanceof SnowLayerBlock)) {
                    double d = origin.m_82557_(hit.m_82450_());
                    if (d < min) {
                        min = d;
                        closest = p.m_7949_();
                    }
                }
            }
        }
        return closest;
    }

    /**
     * Clears the path cache and position anchor only; the collision timer has its own clear
     * method.
     */
    public static void clearStuckTracking(Mob zombie) {
        TARGET_PATHS.remove(zombie.m_20148_());
        LAST_POSITIONS.remove(zombie.m_20148_());
        LAST_POSITION_TICKS.remove(zombie.m_20148_());
    }
}
