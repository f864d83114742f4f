/*
 * Lets a mob dig through blocks that stand between it and its attack target, one block at a time.
 * The start check picks a block, equips a tool and claims both the BREAK driver in ActionArbiter
 * and the block through BlockBreakHelper; only then is the block stored in
 * ATTACK_TARGET_BLOCK_POS. Each later call walks the mob within reach, or counts ticks of progress
 * and breaks the block when enough have passed. Counters live in the mob's persistent data, so the
 * behavior instance holds only configuration. Every path that gives up a block goes through
 * clearCurrentTarget, which releases the block claim and resets the counters.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.config.ConfigData;
import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.BlockBreakHelper;
import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.GoalTracker;
import com.solsanor.level.goal.MiningToolHelper;
import com.solsanor.level.goal.PathShareManager;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.utils.ModUtils;

import java.util.Collection;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

public class BreakBlockBehavior extends Behavior<Mob> {
    /**
     * Persistent-data keys shared by all calls for one mob; the per-block progress key is built
     * separately by progressKey.
     */
    private static final String KEY_BREAKING_TICK = ModUtils.KeyWraps("bb_breaking_tick");
    private static final String KEY_PREV_PROGRESS = ModUtils.KeyWraps("bb_prev_progress");
    private static final String KEY_BREAKING_POS = ModUtils.KeyWraps("bb_breaking_pos");
    private static final String KEY_APPROACH_TICKS = ModUtils.KeyWraps("bb_approach_ticks");
    private static final String KEY_PATH_RETRY = ModUtils.KeyWraps("bb_path_retry");
    private static final String KEY_TARGET_CHECK = ModUtils.KeyWraps("bb_next_target_check");
    private static final String KEY_FAILED_POS = ModUtils.KeyWraps("bb_failed_pos");
    private static final String KEY_FAILED_UNTIL = ModUtils.KeyWraps("bb_failed_until");
    /**
     * Base reach for working on a block; it is compared against a squared eye-to-block distance,
     * so it is squared before use.
     */
    private static final double BREAK_REACH = 3.0D;

    /**
     * Stored already squared, so it can be compared against squared distances.
     */
    private final double maxDistanceFromTarget;
    private final boolean toolOnly;
    private final boolean properToolOnly;
    private final boolean properToolRequired;
    private final boolean requireLineOfSight;
    private final Collection<String> blacklistedBlocks;
    /**
     * Tool the mob may be handed when it holds none suitable; an empty stack when none was
     * configured.
     */
    private final ItemStack allocationTool;

    public BreakBlockBehavior() {
        // Defaults: a zero distance (which becomes 4096), every tool and sight rule on, no
        // allocation tool, and a null blacklist so the config banlist is used.
        this(0D, true, true, true, null, true, null);
    }

    public BreakBlockBehavior(double maxDistanceFromTarget, boolean toolOnly, boolean properToolOnly, boolean properToolRequired, ItemStack allocationTool, boolean requireLineOfSight, Collection<String> blacklistedBlocks) {
        // Both memories only need to be registered; 2400 is passed as the behavior's run duration.
        super(Map.of(
                MemoryModuleType.f_26372_, MemoryStatus.REGISTERED,
                ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get(), MemoryStatus.REGISTERED
        ), 2400);
        // A given distance d is stored as d*d, so 8 becomes 64; zero means no caller limit and
        // selects 4096.
        this.maxDistanceFromTarget = maxDistanceFromTarget == 0 ? 4096D : maxDistanceFromTarget * maxDistanceFromTarget;
        this.toolOnly = toolOnly;
        this.properToolOnly = properToolOnly;
        this.properToolRequired = properToolRequired;
        this.requireLineOfSight = requireLineOfSight;
        this.blacklistedBlocks = blacklistedBlocks;
        this.allocationTool = allocationTool == null ? ItemStack.f_41583_ : allocationTool.m_41777_();
    }

    public static void clearLocksForMob(Mob mob) {
        BlockBreakHelper.clearMiningLocks(mob);
    }

    private ItemStack getToolStack(Mob mob, BlockState blockState) {
        // Either proper-tool flag makes the helper demand a proper tool.
        return MiningToolHelper.heldTool(mob, blockState, toolOnly, properToolOnly || properToolRequired);
    }

    private ItemStack bestAvailableTool(Mob mob, BlockState blockState) {
        return MiningToolHelper.bestAvailable(mob, blockState, allocationTool, toolOnly, properToolOnly || properToolRequired);
    }

    /**
     * Cheap world checks run before reading the block, and the tool check runs last.
     */
    private boolean canBreakBlock(ServerLevel level, Mob mob, BlockPos pos) {
        if (!ForgeEventFactory.getMobGriefingEvent(level, mob))
            return false;
        if (!level.m_46805_(pos) || BlockBreakHelper.isMiningLockedByOther(level, mob, pos) || BlockBreakHelper.isProtectedSupport(level, pos) || BlockBreakHelper.isSupportingMob(level, pos))
            return false;

        // A block that failTarget marked is refused until the stored game time passes, which stops
        // the mob picking the same block again at once.
        if (mob.getPersistentData().m_128441_(KEY_FAILED_POS)
                && mob.getPersistentData().m_128454_(KEY_FAILED_POS) == pos.m_121878_()
                && level.m_46467_() < mob.getPersistentData().m_128454_(KEY_FAILED_UNTIL)) {
            return false;
        }

        BlockState blockState = level.m_8055_(pos);
        // Air, blocks with a block entity, unbreakable blocks (negative hardness) and blocks with
        // an empty shape are never targets.
        if (blockState.m_60795_() || blockState.m_155947_() || blockState.m_60800_(level, pos) < 0F || blockState.m_60812_(level, pos).m_83281_()) {
            return false;
        }

        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(blockState.m_60734_());
        // A blacklist passed to the constructor replaces the config banlist; only a null one falls
        // back to the config values.
        Collection<String> banlist = blacklistedBlocks == null && ConfigData.commonConfigData != null && ConfigData.commonConfigData.banlist != null ? ConfigData.commonConfigData.banlist.values() : blacklistedBlocks;
        if (id != null && banlist != null && banlist.contains(id.toString())) {
            return false;
        }

        // Before the behavior runs, any tool the mob could obtain counts, because the start check
        // will equip it; while running, only the tool already held counts.
        ItemStack itemStack = m_22536_() == Status.STOPPED ? bestAvailableTool(mob, blockState) : getToolStack(mob, blockState);
        if (!MiningToolHelper.isUsable(itemStack, blockState, toolOnly, properToolOnly || properToolRequired))
            return false;
        return !requireLineOfSight || BlockBreakHelper.canSeeBlock(level, mob, pos);
    }

    @Override
    protected boolean m_6114_(@NotNull ServerLevel level, Mob mob) {
        // Gives way to equipment switching, gun actions, item use and ranged attacks before any
        // block search.
        if (!mob.m_6084_() || mob.m_213877_() || EquipmentActionLock.isSwitching(mob) || RangedCombatHelper.isGunActionBusy(mob))
            return false;
        if (mob.m_6117_() || RangedCombatHelper.canEngageTarget(mob))
            return false;
        LivingEntity target = BlockBreakHelper.getAttackTarget(mob);
        if (target == null || mob.m_20159_() || mob.m_20160_() || mob.m_20280_(target) > maxDistanceFromTarget)
            return false;

        if (ActionArbiter.isBlockedByOther(mob, ActionArbiter.Driver.BREAK))
            return false;
        if (mob.m_6274_().m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get())
                || mob.m_6274_().m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())) {
            return false;
        }
        PathBuildingBehavior pathBuildingBehavior = GoalTracker.MAP.get(mob.m_20148_());
        if (pathBuildingBehavior != null && pathBuildingBehavior.isWorking(mob)) {
            return false;
        }

        // If the target can be reached on foot, digging is pointless, so the stored block and
        // every remembered target are dropped.
        if (BlockBreakHelper.canReachAttackTarget(level, mob)) {
            clearCurrentTarget(level, mob, mob.m_6274_().m_21952_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()).orElse(null));
            BlockBreakHelper.getRememberedTargets(mob).clear();
            return false;
        }
        if (PathShareManager.wasDeferred(mob))
            return false;
        // Digging is considered only once the mob is judged stuck.
        if (!BlockBreakHelper.isStuckFast(mob))
            return false;
        BlockBreakHelper.cleanupExpiredRememberedTargets(mob);

        BlockPos blockPos = findTargetBlock(level, mob, target);
        if (blockPos == null) {
            clearCurrentTarget(level, mob, mob.m_6274_().m_21952_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()).orElse(null));
            return false;
        }

        BlockState blockState = level.m_8055_(blockPos);
        ItemStack bestTool = bestAvailableTool(mob, blockState);
        // Equipping the best tool may fail; only the allocation tool may then be placed into an
        // empty hand, main hand first, and only when equipment may be changed.
        if (!bestTool.m_41619_() && !MiningToolHelper.equip(mob, bestTool)) {
            if (!ItemStack.m_150942_(bestTool, allocationTool) || !EquipmentActionLock.canMutate(mob))
                return false;
            EquipmentSlot slot = mob.m_21205_().m_41619_() ? EquipmentSlot.MAINHAND : (mob.m_21206_().m_41619_() ? EquipmentSlot.OFFHAND : null);
            if (slot == null)
                return false;
            mob.m_8061_(slot, allocationTool.m_41777_());
            EquipmentActionLock.recordChange(mob);
            mob.m_21409_(slot, -1F);
        }
        // Checked again against the tool actually held, since the block may need a proper tool the
        // mob still lacks.
        if (!MiningToolHelper.isUsable(getToolStack(mob, blockState), blockState, toolOnly, properToolOnly || properToolRequired))
            return false;
        // The arbiter claim comes first; if the block claim then fails, the arbiter claim is
        // released so the driver is not left held.
        if (!ActionArbiter.tryClaim(mob, ActionArbiter.Driver.BREAK))
            return false;
        if (!BlockBreakHelper.claimMiningBlock(level, mob, blockPos, ActionArbiter.Driver.BREAK)) {
            ActionArbiter.release(mob, ActionArbiter.Driver.BREAK);
            return false;
        }
        // The memory expires after 200 ticks unless renewed; the tick refreshes it each call.
        mob.m_6274_().m_21882_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get(), blockPos, 200L);
        return true;
    }

    @Override
    protected boolean m_6737_(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        // Fails at once when the arbiter reports an engineering interruption or the BREAK claim
        // was lost.
        if (!mob.m_6084_() || mob.m_213877_() || ActionArbiter.isEngineeringInterrupted(mob))
            return false;
        LivingEntity target = BlockBreakHelper.getAttackTarget(mob);
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.BREAK) || target == null || mob.m_20159_() || mob.m_20160_() || mob.m_20280_(target) > maxDistanceFromTarget)
            return false;
        if (mob.m_6274_().m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get())
                || mob.m_6274_().m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())) {
            return false;
        }
        // Reachability is rechecked at most once every 20 ticks, and only when the navigation
        // check also passes, since the path test costs more than the others.
        if (gameTime >= mob.getPersistentData().m_128454_(KEY_TARGET_CHECK) && mob.m_21573_().m_26571_()) {
            mob.getPersistentData().m_128356_(KEY_TARGET_CHECK, gameTime + 20L);
            if (BlockBreakHelper.canReachAttackTarget(level, mob)) {
                return false;
            }
        }
        // Continues only while the stored block still passes every canBreakBlock rule.
        return mob.m_6274_().m_21952_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()).filter(pos -> canBreakBlock(level, mob, pos)).isPresent();
    }

    @Override
    protected void m_6735_(@NotNull ServerLevel level, Mob mob, long gameTime) {
        ActionArbiter.ensureClaim(mob, ActionArbiter.Driver.BREAK);
        mob.m_21561_(true);
        // Setting the previous progress to -1 guarantees the first computed stage (0 to 9)
        // differs, so it is always sent.
        mob.getPersistentData().m_128405_(KEY_BREAKING_TICK, 0);
        mob.getPersistentData().m_128405_(KEY_PREV_PROGRESS, -1);
        mob.getPersistentData().m_128405_(KEY_APPROACH_TICKS, 0);
        mob.getPersistentData().m_128405_(KEY_PATH_RETRY, 0);
        mob.getPersistentData().m_128356_(KEY_TARGET_CHECK, gameTime + 20L);
        mob.m_21573_().m_26573_();

        // The block is also saved as a long so the stop step can clear it even after the memory
        // has expired.
        mob.m_6274_().m_21952_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()).ifPresent(blockPos -> mob.getPersistentData().m_128356_(KEY_BREAKING_POS, blockPos.m_121878_()));
    }

    @Override
    protected void m_6725_(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.BREAK))
            return;
        BlockPos blockPos = mob.m_6274_().m_21952_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()).orElse(null);
        if (blockPos == null)
            return;
        // A block that stops qualifying or whose claim is lost is dropped rather than worked
        // further.
        if (!canBreakBlock(level, mob, blockPos) || !BlockBreakHelper.claimMiningBlock(level, mob, blockPos, ActionArbiter.Driver.BREAK)) {
            clearCurrentTarget(level, mob, blockPos);
            return;
        }
        mob.m_6274_().m_21882_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get(), blockPos, 200L);
        mob.m_21563_().m_24964_(Vec3.m_82512_(blockPos));
        double reachSq = BREAK_REACH * BREAK_REACH;
        // Once work has begun on this block, reach grows to 1.5 times the base: 4.5 squared is
        // 20.25, against 9, so small moves do not drop the job.
        if (mob.getPersistentData().m_128451_(KEY_BREAKING_TICK) > 0 || mob.getPersistentData().m_128451_(progressKey(blockPos)) > 0) {
            reachSq = Math.pow(1.5D * BREAK_REACH, 2D);
        }
        boolean canSeeTargetBlock = !(mob.m_146892_().m_82557_(Vec3.m_82512_(blockPos)) > reachSq)
                && BlockBreakHelper.canSeeBlock(level, mob, blockPos);
        if (!canSeeTargetBlock) {
            // A deferred path request retries after 2 calls instead of counting as a failed
            // approach.
            if (PathShareManager.wasDeferred(mob)) {
                mob.getPersistentData().m_128405_(KEY_PATH_RETRY, 2);
                return;
            }
            int approach = mob.getPersistentData().m_128451_(KEY_APPROACH_TICKS);
            // The path is rebuilt only when the retry counter reaches zero, then every 10 calls;
            // the first call after the start step builds one at once.
            int retry = mob.getPersistentData().m_128451_(KEY_PATH_RETRY) - 1;
            mob.getPersistentData().m_128405_(KEY_PATH_RETRY, retry);
            if (retry <= 0) {
                mob.getPersistentData().m_128405_(KEY_PATH_RETRY, 10);
                Path path = BlockBreakHelper.createMiningApproachPath(level, mob, blockPos, reachSq);
                if (PathShareManager.wasDeferred(mob)) {
                    mob.getPersistentData().m_128405_(KEY_PATH_RETRY, 2);
                    return;
                }
                if (path == null || !mob.m_21573_().m_26536_(path, 1.0D)) {
                    failTarget(level, mob, blockPos);
                }
            }
            mob.getPersistentData().m_128405_(KEY_APPROACH_TICKS, approach + 1);
            // The value read before the increment is tested, so the block fails on the 201st call
            // in a row without a view of it.
            if (approach >= 200) {
                failTarget(level, mob, blockPos);
            }
            return;
        }
        mob.m_21573_().m_26573_();
        mob.getPersistentData().m_128405_(KEY_APPROACH_TICKS, 0);
        BlockState blockState = level.m_8055_(blockPos);
        ItemStack toolStack = getToolStack(mob, blockState);
        // The per-block counter outlives clearCurrentTarget, so returning to a half-dug block
        // resumes from its saved count instead of zero.
        int breakingTick = Math.max(mob.getPersistentData().m_128451_(KEY_BREAKING_TICK), mob.getPersistentData().m_128451_(progressKey(blockPos))) + 1;
        mob.getPersistentData().m_128405_(KEY_BREAKING_TICK, breakingTick);
        mob.getPersistentData().m_128405_(progressKey(blockPos), breakingTick);

        int ticksToBreak = BlockBreakHelper.computeTickToBreak(mob, blockPos, blockState, toolStack);
        // Example: 40 ticks to break and breakingTick 20 give (20/40)*10 = 5; the stage is held
        // between 0 and 9.
        int progress = Mth.m_14045_((int) (Math.pow((double) breakingTick / ticksToBreak, 1D) * 10D), 0, 9);
        // Progress is sent only when the stage changes, not every tick.
        if (progress != mob.getPersistentData().m_128451_(KEY_PREV_PROGRESS)) {
            mob.getPersistentData().m_128405_(KEY_PREV_PROGRESS, progress);
            level.m_6801_(mob.m_19879_(), blockPos, progress);
        }
        if (breakingTick % 6 == 0) {
            // The off hand swings only when the tool is the very stack object held in the off
            // hand.
            mob.m_6674_(toolStack == mob.m_21206_() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        }
        if (breakingTick % 4 == 0) {
            SoundType soundType = blockState.getSoundType(level, blockPos, mob);
            // Volume is (block volume + 1) / 8 and pitch is half the block pitch, e.g. volume 1
            // gives 0.25.
            level.m_5594_(null, blockPos, soundType.m_56778_(), SoundSource.BLOCKS, (soundType.m_56773_() + 1F) / 8F, soundType.m_56774_() * 0.5F);
        }
        if (breakingTick >= ticksToBreak) {
            // The saved progress is removed before breaking, so a failed break also restarts from
            // zero.
            mob.getPersistentData().m_128473_(progressKey(blockPos));
            // A vetoed or failed removal marks the block as failed instead of dropping loot.
            if (!ForgeEventFactory.onEntityDestroyBlock(mob, blockPos, blockState) || !level.m_46953_(blockPos, false, mob)) {
                failTarget(level, mob, blockPos);
                return;
            }
            blockState.m_222967_(level, blockPos, toolStack, false);
            BlockBreakHelper.dropBlockLoot(level, mob, blockPos, blockState, toolStack);
            clearCurrentTarget(level, mob, blockPos);
        }
    }

    /**
     * Blocks this position for 100 game ticks and discards its saved progress before clearing the
     * current target.
     */
    private void failTarget(ServerLevel level, Mob mob, BlockPos blockPos) {
        mob.getPersistentData().m_128356_(KEY_FAILED_POS, blockPos.m_121878_());
        mob.getPersistentData().m_128356_(KEY_FAILED_UNTIL, level.m_46467_() + 100L);
        mob.getPersistentData().m_128473_(progressKey(blockPos));
        clearCurrentTarget(level, mob, blockPos);
    }

    private static String progressKey(BlockPos pos) {
        // One key per block position, so progress on different blocks is kept apart.
        return ModUtils.KeyWraps("bb_progress_" + pos.m_121878_());
    }

    @Override
    protected void m_6732_(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        ActionArbiter.release(mob, ActionArbiter.Driver.BREAK);
        // Uses the long saved by the start step, since the memory may already be gone when this
        // runs.
        BlockPos breakingPos = mob.getPersistentData().m_128441_(KEY_BREAKING_POS) ? BlockPos.m_122022_(mob.getPersistentData().m_128454_(KEY_BREAKING_POS)) : null;
        clearCurrentTarget(level, mob, breakingPos);
        mob.m_21561_(false);
    }

    /**
     * A null position still clears the memory and counters; only the progress display, block claim
     * and remembered entry need the position.
     */
    private void clearCurrentTarget(ServerLevel level, Mob mob, BlockPos pos) {
        if (pos != null) {
            level.m_6801_(mob.m_19879_(), pos, -1);
            BlockBreakHelper.releaseMiningBlock(level, mob, pos, ActionArbiter.Driver.BREAK);
            BlockBreakHelper.getRememberedTargets(mob).remove(pos);
        }
        mob.m_6274_().m_21936_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get());
        mob.getPersistentData().m_128473_(KEY_BREAKING_POS);
        mob.getPersistentData().m_128473_(KEY_TARGET_CHECK);
        // The per-block progress key is left in place, so a later return can resume.
        mob.getPersistentData().m_128405_(KEY_BREAKING_TICK, 0);
        mob.getPersistentData().m_128405_(KEY_PREV_PROGRESS, -1);
    }

    /**
     * Tries, in order: the stored block if within a squared distance of 16, blocks hit by rays
     * toward the target, an obstacle in front, then remembered targets.
     */
    private BlockPos findTargetBlock(ServerLevel level, Mob mob, LivingEntity target) {
        BlockPos rememberedPos = mob.m_6274_().m_21952_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()).orElse(null);
        if (rememberedPos != null && mob.m_20238_(Vec3.m_82512_(rememberedPos)) <= 16D && canBreakBlock(level, mob, rememberedPos)) {
            // Return an immutable copy rather than the instance held in memory.
            return rememberedPos.m_7949_();
        }
        // Sample one ray per block of the mob's height towards the target.
        int height = Mth.m_14167_(mob.m_20206_());
        for (int i = 0; i < height; i++) {
            Vec3 start = mob.m_20182_().m_82520_(0D, Math.min(mob.m_20206_() - 0.1D, i + 0.5D), 0D);
            Vec3 end = target.m_20182_().m_82520_(0D, Math.min(target.m_20206_() - 0.1D, i + 0.5D), 0D);
            Vec3 direction = end.m_82546_(start);
            // A ray longer than 4 (squared length over 16) is cut to 4 along its direction, so
            // only nearby blocks are chosen.
            if (direction.m_82556_() > 16D) {
                end = start.m_82549_(direction.m_82541_().m_82490_(4D));
            }
            BlockHitResult hitResult = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
            if (hitResult.m_6662_() == HitResult.Type.BLOCK && canBreakBlock(level, mob, hitResult.m_82425_())) {
                return hitResult.m_82425_().m_7949_();
            }
        }
        // Fallback: an obstacle directly in front of the mob.
        BlockPos frontObstacle = BlockBreakHelper.findFrontObstacle(level, mob, 3, height);
        // The obstacle must still pass canBreakBlock, like every other candidate.
        if (frontObstacle != null && canBreakBlock(level, mob, frontObstacle)) {
            return frontObstacle;
        }
        // The first remembered target that is close enough and still breakable wins; null means no
        // block qualifies.
        return BlockBreakHelper.getRememberedTargets(mob).stream()
                .filter(pos -> mob.m_20238_(Vec3.m_82512_(pos)) <= 16D && canBreakBlock(level, mob, pos))
                .findFirst()
                .map(BlockPos::m_7949_)
                .orElse(null);
    }

}
