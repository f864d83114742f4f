/*
 * Lets a Mob seek out a configured block nearby, walk until the block is in reach and in view,
 * then build up break ticks until it destroys the block and drops its loot. The boolean override
 * m_6114_ picks a target in this order: the current TARGET_BLOCK_POS memory, then remembered
 * targets in range, then a rate-limited area scan. beginTarget equips a tool, claims the
 * ActionArbiter driver and the block's mining lock, and stores the memory. m_6725_ re-checks and
 * mines on each tick, and m_6732_ releases the claims. Per-mob counters live in persistent data,
 * and failed blocks go into a per-level map that blocks retries for 600 ticks.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.config.ConfigData;
import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.BlockBreakHelper;
import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.MiningToolHelper;
import com.solsanor.level.goal.PathShareManager;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.mixin.IRandomizableContainerBlockEntityMixin;
import com.solsanor.utils.BlockTargetResolver;
import com.solsanor.utils.ModUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.ForgeEventFactory;

import org.jetbrains.annotations.NotNull;

public class FollowBreakBlockBehavior extends Behavior<Mob>  {
    /**
     * Persistent-data keys for the per-mob state of the current target: break counter, last sent
     * crack stage, path retry countdown, next reachability check time, last scan time, approach
     * tick count and packed position of the active block.
     */
    private static final String KEY_BREAK_TICK = ModUtils.KeyWraps("fb_break_tick");
    private static final String KEY_PREV_PROGRESS = ModUtils.KeyWraps("fb_prev_progress");
    private static final String KEY_PATH_RETRY = ModUtils.KeyWraps("fb_path_retry");
    private static final String KEY_TARGET_CHECK = ModUtils.KeyWraps("fb_next_target_check");
    private static final String KEY_LAST_SCAN = ModUtils.KeyWraps("fb_last_scan");
    private static final String KEY_APPROACH_TICKS = ModUtils.KeyWraps("fb_approach_ticks");
    /**
     * Written at start as a packed long so the stop override can still clear the crack overlay
     * after the brain memory has expired.
     */
    private static final String KEY_BREAKING_POS = ModUtils.KeyWraps("fb_breaking_pos");
    // 失败目标：按生物与方块坐标区分，600 tick 内不再尝试
    private record FailedTarget(UUID mob, BlockPos pos) {
    }
    // 按世界弱引用保存失败记录，世界卸载后可被回收
    private static final Map<ServerLevel, Map<FailedTarget, Long>> FAILED_TARGETS = Collections.synchronizedMap(new WeakHashMap<>());
    private final int searchRadius;
    private final double speed;
    /**
     * When null, targetBlocks() asks BlockTargetResolver for the configured set on every lookup,
     * so it follows later config changes; the explicit set is fixed once built.
     */
    private final Set<Block> explicitTargets;

    public FollowBreakBlockBehavior(int searchRadius, double speed) {
        super(Map.of(ModMemoryModuleTypes.TARGET_BLOCK_POS.get(), MemoryStatus.REGISTERED), 2400);
        this.searchRadius = searchRadius;
        this.speed = speed;
        this.explicitTargets = null;
        BlockTargetResolver.configuredTargets();
    }

    public FollowBreakBlockBehavior(int searchRadius, double speed, String... targetBlockIDs) {
        super(Map.of(ModMemoryModuleTypes.TARGET_BLOCK_POS.get(), MemoryStatus.REGISTERED), 2400);
        this.searchRadius = searchRadius;
        this.speed = speed;
        // A null id array becomes an empty list, so this instance keeps a non-null explicit set
        // and never falls back to the configured targets.
        this.explicitTargets = BlockTargetResolver.resolveBlocks(targetBlockIDs == null ? List.of() : Arrays.asList(targetBlockIDs));
    }

    private Set<Block> targetBlocks() {
        return explicitTargets == null ? BlockTargetResolver.configuredTargets() : explicitTargets;
    }

    private boolean enabled() {
        // The equip feature may be on by either its day or its mode switch, but break_target_block
        // needs both its switches on.
        return (ConfigData.isDayEnable("equip") || ConfigData.isModeEnable("equip_enable"))
                && ConfigData.isDayEnable("break_target_block")
                && ConfigData.isModeEnable("break_target_block");
    }

    /**
     * The checks run from griefing rule and world state through block type and tool down to the
     * per-mob failure cooldown; the first failing check rejects the position. The scan calls this
     * for every position it visits.
     */
    private boolean isCandidate(ServerLevel level, Mob mob, BlockPos pos) {
        if (!ForgeEventFactory.getMobGriefingEvent(level, mob)) {
            return false;
        }
        if (!level.m_46805_(pos)) {
            return false;
        }
        if (BlockBreakHelper.isMiningLockedByOther(level, mob, pos)) {
            return false;
        }
        // 受保护的支撑方块不挖
        if (BlockBreakHelper.isProtectedSupport(level, pos)) {
            return false;
        }
        // 正在支撑生物的方块不挖
        if (BlockBreakHelper.isSupportingMob(level, pos)) {
            return false;
        }
        final BlockState state = level.m_8055_(pos);

        if (state.m_60795_()) {
            return false;
        }
        if (state.m_60800_(level, pos) < 0) {
            return false;
        }
        if (!targetBlocks().contains(state.m_60734_())) {
            return false;
        }
        // 需要工具才能掉落的方块，没有合适工具时先跳过
        if (state.m_60834_()
                && MiningToolHelper.bestAvailable(mob, state, ItemStack.f_41583_, true, true).m_41619_()) {
            return false;
        }
        // Chests whose block entity still holds a loot table are left alone.
        if ((state.m_60713_(Blocks.f_50087_) || state.m_60713_(Blocks.f_50325_)) && isLootChest(level, pos)) {//战利品箱子
            return false;
        }
        // Failures are keyed by mob UUID plus position, so one mob's failure does not block
        // others. Example: a failure stored at tick 1000 keeps the block out until tick 1600.
        Long failedAt = failures(level).get(new FailedTarget(mob.m_20148_(), pos));
        if (failedAt != null && level.m_46467_() - failedAt < 600L) {
            return false;
        }
        return true;
    }

    private Map<FailedTarget, Long> failures(ServerLevel level) {
        // computeIfAbsent runs atomically on the synchronized outer map; the inner HashMap has no
        // synchronization of its own.
        return FAILED_TARGETS.computeIfAbsent(level, ignored -> new HashMap<>());
    }

    /**
     * The arbiter is claimed before the mining lock so that a failed lock can give the claim back;
     * without that release the mob would keep BREAK_FOLLOW with no target.
     */
    private boolean beginTarget(ServerLevel level, Mob mob, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // 开始前先换上最合适的工具
        ItemStack tool = MiningToolHelper.bestAvailable(mob, state, ItemStack.f_41583_, true, true);
        if (!tool.m_41619_()) {
            if (!MiningToolHelper.equip(mob, tool)) return false;
        } else if (state.m_60834_()) {
            // 要工具的块没有合格工具，临时跳过
            return false;
        }

        // 占用行为仲裁与方块挖掘锁
        if (!ActionArbiter.tryClaim(mob, ActionArbiter.Driver.BREAK_FOLLOW)) {
            return false;
        }
        if (!BlockBreakHelper.claimMiningBlock(level, mob, pos, ActionArbiter.Driver.BREAK_FOLLOW)) {
            ActionArbiter.release(mob, ActionArbiter.Driver.BREAK_FOLLOW);
            return false;
        }
        // Stores an immutable copy with a 200-tick expiry; the tick method renews it each tick
        // while the target stays valid.
        mob.m_6274_().m_21882_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get(), pos.m_7949_(), 200L);
        BlockBreakHelper.rememberTarget(mob, pos);
        return true;
    }

    @Override
    protected boolean m_6114_(@NotNull ServerLevel level, Mob mob) {
        if (!enabled()) return false;
        if (mob.m_20159_()) return false;
        if (mob.m_20160_()) return false;
        //交换武器时不得开始新方块目标
        if (EquipmentActionLock.isSwitching(mob)) return false;
        if (mob.m_6117_()) return false;
        // 远程武器动作进行中不得接新方块目标
        if (RangedCombatHelper.isGunActionBusy(mob)) return false;
        if (ActionArbiter.isBlockedByOther(mob, ActionArbiter.Driver.BREAK_FOLLOW)) return false;
        // 有装备目标方块时不开始挖掘
        if (mob.m_6274_().m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())) return false;

        // 有攻击目标方块时不开始挖掘
        if (mob.m_6274_().m_21874_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())) return false;

        // 清理过期的记忆目标与失败记录
        BlockBreakHelper.cleanupExpiredRememberedTargets(mob);

        // Prunes expired failures for every mob in this level, using the same 600-tick window that
        // isCandidate applies.
        failures(level).values().removeIf(time -> level.m_46467_() - time >= 600L);


        // 有攻击目标时，只有卡住且无法到达目标才继续挖掘
        LivingEntity attackTarget = BlockBreakHelper.getAttackTarget(mob);
        // With a living attack target, digging only starts when the mob cannot reach it, its path
        // was not deferred, and it counts as stuck.
        if (attackTarget != null) {
            boolean shouldYieldToEquipment =
                    BlockBreakHelper.canReachAttackTarget(level, mob)
                            || PathShareManager.wasDeferred(mob)
                            || !BlockBreakHelper.isStuckFast(mob);
            if (shouldYieldToEquipment) return false;
        }

        // A still-valid current target is resumed first; an invalid one is cleared, which also
        // removes its crack, lock and remembered entry.
        Optional<BlockPos> current = mob.m_6274_().m_21952_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get());
        if (current.isPresent()) {
            if (isCandidate(level, mob, current.get())) {
                return beginTarget(level, mob, current.get());
            }
            clearCurrentTarget(level, mob, current.get());
        }

        // 优先继续之前记住的目标
        for (BlockPos remembered : BlockBreakHelper.getRememberedTargets(mob)) {
            // Compares squared distances. Example: radius 8 allows remembered blocks up to 64
            // squared blocks away.
            if (mob.m_20183_().m_123331_(remembered) <= (double) searchRadius * searchRadius && isCandidate(level, mob, remembered)) {
                return beginTarget(level, mob, remembered);
            }
        }

        // 按配置的间隔扫描周围方块
        long gameTime = level.m_46467_();
        // The config interval is in seconds. Example: 3 gives 60 ticks. The floor of 1 means a
        // zero setting lets every call scan.
        final int rate = Math.max(1, ConfigData.commonConfigData.follow_block_scan_interval * 20);
        if (mob.getPersistentData().m_128441_(KEY_LAST_SCAN) && gameTime - mob.getPersistentData().m_128454_(KEY_LAST_SCAN) < rate) {
            return false;
        }
        // The scan time is stamped before scanning, so a scan that finds nothing still waits a
        // full interval before the next one.
        mob.getPersistentData().m_128356_(KEY_LAST_SCAN, gameTime);

        // The vertical range is the mob's height rounded up, capped at 4, while the horizontal
        // range is searchRadius.
        Optional<BlockPos> candidate = BlockPos.m_121930_(mob.m_20183_(), searchRadius, Math.min(4, Mth.m_14167_(mob.m_20206_())), pos -> isCandidate(level, mob, pos));
        return candidate.isPresent() && beginTarget(level, mob, candidate.get());
    }

    @Override
    protected boolean m_6737_(@NotNull ServerLevel level, Mob mob, long gameTime) {
        // Stops as soon as another driver holds the arbiter, the mob is in either excluded state,
        // or an equipment or attack block target appears.
        if (!enabled() || !ActionArbiter.owns(mob, ActionArbiter.Driver.BREAK_FOLLOW) || mob.m_20159_() || mob.m_20160_()
                || mob.m_6274_().m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())
                || mob.m_6274_().m_21874_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())) {
            return false;
        }
        // 寻路空闲时每 20 tick 检查一次攻击目标是否已可到达
        if (gameTime >= mob.getPersistentData().m_128454_(KEY_TARGET_CHECK) && mob.m_21573_().m_26571_()) {
            mob.getPersistentData().m_128356_(KEY_TARGET_CHECK, gameTime + 20L);
            if (BlockBreakHelper.canReachAttackTarget(level, mob)) {
                return false;
            }
        }
        return mob.m_6274_().m_21952_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get())
                .filter(pos -> isCandidate(level, mob, pos)).isPresent();
    }

    @Override
    protected void m_6735_(@NotNull ServerLevel level, Mob mob, long gameTime) {
        ActionArbiter.ensureClaim(mob, ActionArbiter.Driver.BREAK_FOLLOW);
        mob.getPersistentData().m_128405_(KEY_BREAK_TICK, 0);
        // -1 never equals a clamped stage, so stage 0 is always sent on the first mining tick.
        mob.getPersistentData().m_128405_(KEY_PREV_PROGRESS, -1);
        mob.getPersistentData().m_128405_(KEY_PATH_RETRY, 0);
        mob.getPersistentData().m_128356_(KEY_TARGET_CHECK, gameTime + 20L);
        // Stops any current path so the tick method computes a fresh approach.
        mob.m_21573_().m_26573_();
        mob.getPersistentData().m_128405_(KEY_APPROACH_TICKS, 0);
        mob.m_6274_().m_21952_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get()).ifPresent(pos -> mob.getPersistentData().m_128356_(KEY_BREAKING_POS, pos.m_121878_()));

    }

    /**
     * On each tick the mob either approaches the block (far or out of sight) or adds one break
     * tick (in reach), and it re-claims the lock every tick so a lost claim drops the target.
     */
    @Override
    protected void m_6725_(@NotNull ServerLevel level, @NotNull Mob mob, long timeIn) {
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.BREAK_FOLLOW)) return;
        Optional<BlockPos> opt = mob.m_6274_().m_21952_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get());
        if (opt.isEmpty()) return;
        BlockPos pos = opt.get();
        if (!isCandidate(level, mob, pos) || !BlockBreakHelper.claimMiningBlock(level, mob, pos, ActionArbiter.Driver.BREAK_FOLLOW)) {
            // 目标失效或被其他生物占用：清掉当前目标
            clearCurrentTarget(level, mob, pos);
            return;
        }
        mob.m_6274_().m_21882_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get(), pos, 200L);
        mob.m_21563_().m_24964_(Vec3.m_82512_(pos));
        double reachSq = getReachDistanceSq(mob);
        // Mining counts as started if either the shared counter or this block's own saved progress
        // is positive, so a resumed block also gets the wider reach.
        boolean miningStarted = mob.getPersistentData().m_128451_(KEY_BREAK_TICK) > 0 || mob.getPersistentData().m_128451_(progressKey(pos)) > 0;
        if (miningStarted) {
            // 已开始挖掘时放宽触及距离
            reachSq = Math.pow(Math.sqrt(reachSq) + 1.5D, 2.0D);
        }
        if (mob.m_146892_().m_82557_(Vec3.m_82512_(pos)) > reachSq || !BlockBreakHelper.canSeeBlock(level, mob, pos)) {
            // 寻路被延后时稍后再试
            if (PathShareManager.wasDeferred(mob)) {
                // A deferred path retries in 2 ticks and does not count toward the approach limit.
                mob.getPersistentData().m_128405_(KEY_PATH_RETRY, 2);
                return;
            }
            int approachTicks = mob.getPersistentData().m_128451_(KEY_APPROACH_TICKS);
            // Counts down from 10; the first approach tick after start finds 0 - 1, so it paths at
            // once.
            int retry = mob.getPersistentData().m_128451_(KEY_PATH_RETRY) - 1;
            mob.getPersistentData().m_128405_(KEY_PATH_RETRY, retry);
            if (retry <= 0) {
                // 每 10 tick 重新计算一次接近路径
                mob.getPersistentData().m_128405_(KEY_PATH_RETRY, 10);
                Path path = BlockBreakHelper.createMiningApproachPath(level, mob, pos, getReachDistanceSq(mob));
                if (PathShareManager.wasDeferred(mob)) {
                    mob.getPersistentData().m_128405_(KEY_PATH_RETRY, 2);
                    return;
                }
                // No path, or a path that navigation refuses, puts the block on the failure
                // cooldown.
                if (path == null || !mob.m_21573_().m_26536_(path, speed)) {
                    failTarget(level, mob, pos);
                }
            }
            mob.getPersistentData().m_128405_(KEY_APPROACH_TICKS, approachTicks + 1);
            // 20秒仍未进入挖掘范围，放弃当前目标
            if (approachTicks >= 400) {
                failTarget(level, mob, pos);
            }
            return;
        }
        mob.getPersistentData().m_128405_(KEY_APPROACH_TICKS, 0);
        mob.m_21573_().m_26573_();
        BlockState state = level.m_8055_(pos);
        // Uses the tool already in hand, not bestAvailable, because equipping happened in
        // beginTarget.
        ItemStack tool = MiningToolHelper.heldTool(mob, state, true, true);
        if (state.m_60834_() && tool.m_41619_()) {
            // 手上没有合格工具，放弃当前目标
            clearCurrentTarget(level, mob, pos);
            return;
        }
        // 累加挖掘进度，进度同时按方块坐标保存
        int breakingTick = Math.max(mob.getPersistentData().m_128451_(KEY_BREAK_TICK), mob.getPersistentData().m_128451_(progressKey(pos))) + 1;
        mob.getPersistentData().m_128405_(KEY_BREAK_TICK, breakingTick);
        mob.getPersistentData().m_128405_(progressKey(pos), breakingTick);
        int tickToBreak = BlockBreakHelper.computeTickToBreak(mob, pos, state, tool);
        // Maps progress to crack stages 0–9. Example: 12 of 40 ticks gives 3. If tickToBreak were
        // 0, the double division gives infinity, the int cast gives Integer.MAX_VALUE, and the
        // clamp gives 9.
        int progress = Mth.m_14045_((int) ((double) breakingTick / tickToBreak * 10.0D), 0, 9);
        if (progress != mob.getPersistentData().m_128451_(KEY_PREV_PROGRESS)) {
            mob.getPersistentData().m_128405_(KEY_PREV_PROGRESS, progress);
            // The crack update goes out only when the stage changes, not on every tick.
            level.m_6801_(mob.m_19879_(), pos, progress);
        }
        if (breakingTick % 6 == 0) {
            // Swings every 6 ticks; the hand is off-hand only when the tool is the very same stack
            // object as the off-hand item.
            mob.m_6674_(tool == mob.m_21206_() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        }
        if (breakingTick >= tickToBreak) {
            // The per-block progress is dropped before the attempt, so a failed break starts again
            // from zero.
            mob.getPersistentData().m_128473_(progressKey(pos));
            // 破坏事件被取消或破坏失败时记录失败
            if (ForgeEventFactory.onEntityDestroyBlock(mob, pos, state) && level.m_46953_(pos, false, mob)) {
                state.m_222967_(level, pos, tool, false);
                BlockBreakHelper.dropBlockLoot(level, mob, pos,state,tool);
            } else {
                failures(level).put(new FailedTarget(mob.m_20148_(), pos.m_7949_()), timeIn);
            }
            clearCurrentTarget(level, mob, pos);
        }
    }

    /**
     * Unlike a plain clear, failing also erases this block's saved progress.
     */
    private void failTarget(ServerLevel level, Mob mob, BlockPos pos) {
        // 记录失败时间，冷却期内 isCandidate 不再选中该方块
        failures(level).put(new FailedTarget(mob.m_20148_(), pos.m_7949_()), level.m_46467_());
        mob.getPersistentData().m_128473_(progressKey(pos));
        clearCurrentTarget(level, mob, pos);
    }

    /** 按方块坐标区分的挖掘进度 key。 */
    private static String progressKey(BlockPos pos) {
        // The packed coordinate gives each block its own key; the key stays in persistent data
        // until the block breaks or fails.
        return ModUtils.KeyWraps("fb_progress_" + pos.m_121878_());
    }

    @Override
    protected void m_6732_(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        // Releases the driver first, then clears the crack and lock at the position stored at
        // start, since the memory may already be gone.
        ActionArbiter.release(mob, ActionArbiter.Driver.BREAK_FOLLOW);
        BlockPos active = mob.getPersistentData().m_128441_(KEY_BREAKING_POS) ? BlockPos.m_122022_(mob.getPersistentData().m_128454_(KEY_BREAKING_POS)) : null;
        clearCurrentTarget(level, mob, active);
        mob.getPersistentData().m_128473_(KEY_BREAK_TICK);
        mob.getPersistentData().m_128473_(KEY_PREV_PROGRESS);
        mob.getPersistentData().m_128473_(KEY_PATH_RETRY);
        mob.getPersistentData().m_128473_(KEY_APPROACH_TICKS);
    }

    /** 清除破坏裂纹、释放挖掘占用与记忆目标，并清空 TARGET_BLOCK_POS / KEY_BREAKING_POS 等当前目标状态。 */
    private void clearCurrentTarget(ServerLevel level, Mob mob, BlockPos pos) {
        // A null position, such as a stop without a stored position, skips the world-side cleanup
        // and only resets the mob's own target state.
        if (pos != null) {
            level.m_6801_(mob.m_19879_(), pos, -1);
            BlockBreakHelper.releaseMiningBlock(level, mob, pos, ActionArbiter.Driver.BREAK_FOLLOW);
            BlockBreakHelper.getRememberedTargets(mob).remove(pos);
        }
        mob.m_6274_().m_21936_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get());
        mob.getPersistentData().m_128473_(KEY_BREAKING_POS);
        mob.getPersistentData().m_128473_(KEY_TARGET_CHECK);
        mob.getPersistentData().m_128405_(KEY_BREAK_TICK, 0);
        mob.getPersistentData().m_128405_(KEY_PREV_PROGRESS, -1);
    }

    private double getReachDistanceSq(Mob mob) {
        // Without the Forge block-reach attribute the reach is 2.5. The floor of 1.0 keeps the
        // squared result at least 1. Example: 2.5 gives 6.25.
        double reach = mob.m_21051_(ForgeMod.BLOCK_REACH.get()) != null ? mob.m_21133_(ForgeMod.BLOCK_REACH.get()) : 2.5;
        return Math.pow(Math.max(1.0D, reach), 2.0D);
    }

    public static boolean isLootChest(ServerLevel world, BlockPos pos){
        BlockEntity blockEntity =  world.m_7702_(pos);
        // Only block entities implementing the mixin interface are checked; a non-null loot table
        // marks the container as not yet generated.
        return blockEntity instanceof IRandomizableContainerBlockEntityMixin chest  && chest.getLootTable() != null;

    }
}
