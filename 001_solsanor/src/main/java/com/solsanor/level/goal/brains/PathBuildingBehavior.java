/*
 * Makes a mob build and dig a path of single-block steps toward its attack target when walking is
 * not enough. Each mob's progress lives in a BuildState held in a static map keyed by the mob's
 * UUID, so one behavior instance serves every mob. triggerBuildSequence arms that state once the
 * mob holds BuildCoordinator leadership and the ActionArbiter BUILD claim. The Behavior overrides
 * then move the mob to a start point and call startBuild. startBuild scores neighbouring steps in
 * chooseNextStep and starts a PathFinder, whose BlockPackets processBuildingStep places or breaks.
 * stopBuild gives back the claim, the mining lock and leadership.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.BlockBreakHelper;
import com.solsanor.level.goal.BuildCoordinator;
import com.solsanor.level.goal.ConstructionTargetRange;
import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.GoalTracker;
import com.solsanor.level.goal.PathShareManager;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.level.register.RegisterEntityAttributes;
import com.solsanor.utils.BlockPacket;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.PathFinder;
import com.solsanor.utils.type.BlockKind;
import com.solsanor.utils.type.Height;
import com.solsanor.utils.type.Structure;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.ForgeHooks;

/**
 * Only configuration lives on the instance: the block to place and the two public permission
 * flags. All per-mob progress sits in STATES, so changing a flag affects every mob this instance
 * drives.
 */
public class PathBuildingBehavior extends Behavior<Mob> {

    /**
     * Both the block that gets placed and the item looked for in hands and the virtual inventory;
     * the no-argument constructor uses Blocks.f_50652_.
     */
    private final Block block;
    /**
     * Checked by placeBlock, tryExpandFlankPlatform and chooseNextStep, so clearing it makes every
     * step that needs a new block unusable.
     */
    public boolean canPlaceBlock = true;
    /**
     * Checked by startBreaking and chooseNextStep; when false, any step whose cells need digging
     * is rejected.
     */
    public boolean canBreakBlock = true;

    /**
     * Consecutive calls with almost no movement while waiting to reach selfPos before the current
     * step is abandoned and replanned; the third such failure stops the build.
     */
    private static final int MAX_STUCK_TICKS = 25;
    /**
     * The narrow-path crowding test runs once per this many calls, counted down in
     * BuildState.crowdingCheckCooldown.
     */
    private static final int CROWDING_CHECK_INTERVAL = 10;
    /**
     * Persistent-data flag set while a build is armed or running and removed by stopBuild and the
     * m_6732_ override.
     */
    private static final String KEY_ACTIVE = ModUtils.KeyWraps("path_building_active");
    /**
     * Shared by all instances; entries are made lazily by getState and removed by clearState or by
     * m_6732_ when the mob fails its final state check.
     */
    private static final Map<UUID, BuildState> STATES = new ConcurrentHashMap<>();

    /**
     * Per-mob build progress; the mob is idle when isDone is true and isWaitingToBuild is false,
     * which is also how it starts.
     */
    private static class BuildState {
        PathFinder pathFinder;
        boolean isDone = true;
        /**
         * Set by triggerBuildSequence so the start checks accept a mob that has been armed but has
         * not yet planned a step.
         */
        boolean isWaitingToBuild;
        /**
         * While true, m_6725_ only waits for the run to the start point and does no placing or
         * breaking.
         */
        boolean isRunningToStart;
        long startBuildingWaitTime = -1000;
        /**
         * Latest target block, refreshed on each call; startBuild replans toward it when the
         * PathFinder runs out of packets.
         */
        BlockPos pendingTargetPos;
        /**
         * Target the current plan was made for; a target that drifts far from it forces a replan.
         */
        BlockPos plannedTargetPos;
        /**
         * Cell the mob must stand in to work; the PathFinder's start-change callback keeps it in
         * sync as the plan advances.
         */
        BlockPos selfPos = new BlockPos(0, 0, 0);
        long lastPlaceBlockTime;
        /**
         * Game time before which canUsePathBuilder refuses; failures set it 40 ahead as a
         * back-off.
         */
        long retryAfter;
        int stuckTicks;
        /**
         * Position from the previous call, compared with the current one to count stuck calls.
         */
        Vec3 lastTickPosition = Vec3.f_82478_;
        /**
         * Block being dug across several calls; null when nothing is being broken.
         */
        BlockPos breakingPos;
        float breakingProgress;
        float currentBlockHardness = 1.0f;
        int lastBreakSoundTick;
        int crowdingCheckCooldown;
        int pathCheckCooldown;
        boolean waitingForMove;
        BlockPos lastNavTarget;
        /**
         * Updated whenever the mob moves, places or breaks; a long gap with no breaking in
         * progress ends the build.
         */
        long lastProgressTime;
        /**
         * Stuck replans since the last successful arrival at selfPos; reset in processBuildingStep
         * once the mob reaches its work position.
         */
        int failedMoves;
        /**
         * Caps the vertical gap used in the run-up penalty of chooseNextStep; 4 when the height
         * difference to the target exceeds 32, otherwise unbounded.
         */
        int runUpLimit = Integer.MAX_VALUE;
        /**
         * Count of times each cell served as selfPos; chooseNextStep charges 6 per count so the
         * plan avoids looping back.
         */
        final Map<BlockPos, Integer> visited = new HashMap<>();
    }

    /**
     * Creates the entry on first use, so every caller gets a live state; isWorking reads STATES
     * directly to avoid creating one.
     */
    private BuildState getState(Mob mob) {
        return STATES.computeIfAbsent(mob.m_20148_(), k -> new BuildState());
    }

    /**
     * Drops the mob's state and leadership but does not release the ActionArbiter BUILD claim.
     */
    public static void clearState(Mob mob) {
        STATES.remove(mob.m_20148_());
        BuildCoordinator.releaseLeadership(mob);
    }

    /**
     * Defaults the building block to Blocks.f_50652_.
     */
    public PathBuildingBehavior() {
        this(Blocks.f_50652_);
    }

    public PathBuildingBehavior(Block block) {
        // Passes an empty requirement map and the value 1200 to Behavior.
        super(java.util.Map.of(), 1200);
        this.block = block;
    }

    /**
     * The first callback copies each new start position into state.selfPos, which is how the
     * PathFinder moves the mob's work cell. The second reports whether every packet in the given
     * map already matches the world, ANDing isBlockDone over all entries, so an empty map counts
     * as finished.
     */
    private PathFinder createNewPathFinder(Mob mob, BuildState state) {
        return new PathFinder(
                (BlockPos oldStartPos, BlockPos newStartPos) -> {
                    if (mob == null || !mob.m_6084_()) return;
                    state.selfPos = newStartPos;
                },
                hash -> {
                    if (mob == null) return true;
                    boolean[] result = {true};
                    hash.forEach((i, p) -> result[0] &= isBlockDone(mob, mob.m_9236_().m_8055_(p.blockPos), p.blockKind, p.blockPos));
                    return result[0];
                }
        );
    }

    /**
     * Arms a build rather than starting one: it only sets flags, and the Behavior overrides do the
     * work later. Leadership is taken before the BUILD claim; if the claim then fails, leadership
     * is released again so no reservation is left without an owner.
     */
    public void triggerBuildSequence(Mob mob, BlockPos targetPos) {
        if (!StageGatedBehavior.stage("place_block", "place_block_enable")) return;
        if (mob == null || !mob.m_6084_() || targetPos == null || EquipmentActionLock.isSwitching(mob) || RangedCombatHelper.canEngageTarget(mob)) return;

        BuildState state = getState(mob);
        if (!canUsePathBuilder(mob, state)) return;
        if (!hasBuildMaterial(mob)) {
            return;
        }

        // Don't override breaking target with building
        if (ActionArbiter.isBlockedByOther(mob, ActionArbiter.Driver.BUILD) || mob.m_6274_().m_21874_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())) return;

        long gameTime = mob.m_9236_().m_46467_();
        BuildCoordinator.cleanupExpired(mob.m_9236_(), gameTime);
        if (!BuildCoordinator.tryBecomeLeader(mob, targetPos, gameTime)) return;

        // Stored before the early return below, so calling this while a build is already running
        // still retargets it.
        state.pendingTargetPos = targetPos.m_7949_();
        if (!state.isDone || state.isWaitingToBuild) return;
        if (!ActionArbiter.tryClaim(mob, ActionArbiter.Driver.BUILD)) {
            BuildCoordinator.releaseLeadership(mob);
            return;
        }

        // Both flags keep the start checks passing until startBuild takes over;
        // startBuildingWaitTime feeds the 60-unit fallback in m_6725_.
        state.isWaitingToBuild = true;
        state.isRunningToStart = true;
        state.startBuildingWaitTime = gameTime;
        state.lastProgressTime = gameTime;
        state.failedMoves = 0;
        // For example, a target 40 blocks above the mob sets runUpLimit to 4, while a 10-block gap
        // leaves it unbounded.
        state.runUpLimit = Math.abs(targetPos.m_123342_() - mob.m_20183_().m_123342_()) > 32 ? 4 : Integer.MAX_VALUE;
        state.visited.clear();
    }

    /**
     * True while a build is armed or running; a mob with no entry in STATES is reported as not
     * working.
     */
    public boolean isWorking(Mob mob) {
        if (mob == null) return false;
        BuildState state = STATES.get(mob.m_20148_());
        return state != null && (!state.isDone || state.isWaitingToBuild);
    }

    /**
     * Shared gate for starting and continuing: stage switch, two mob-state checks, engineering
     * interruption, a game rule, and the retryAfter back-off.
     */
    private boolean canUsePathBuilder(Mob mob, BuildState state) {
        if (!StageGatedBehavior.stage("place_block", "place_block_enable")) return false;
        if (mob.m_20159_() || mob.m_20160_()
                || ActionArbiter.isEngineeringInterrupted(mob)
                || !mob.m_9236_().m_46469_().m_46207_(GameRules.f_46132_)) {
            return false;
        }
        return mob.m_9236_().m_46467_() >= state.retryAfter;
    }

    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        BuildState state = getState(mob);
        if (!mob.m_6084_() || mob.m_213877_()) {
            GoalTracker.unregister(mob);
            stopBuild(mob, state);
            return false;
        }
        GoalTracker.registerBehavior(mob, this);
        // A pending block-attack target takes priority, so building does not start while that
        // memory is present.
        if (mob.m_6274_().m_21874_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())) return false;
        // A Drowned in water may only engineer when its navigation can float
        boolean canFloat = !mob.m_20069_()
                || !(mob instanceof Drowned)
                || mob.m_21573_().m_26576_();
        // Only armed or running builds may start, and only when the shared gate and the float
        // check pass.
        if ((state.isDone && !state.isWaitingToBuild) || !canUsePathBuilder(mob, state) || !canFloat) return false;
        // A mob that does not yet own BUILD gives way to an equipment switch or a ranged attack; a
        // mob that already owns it keeps building through both.
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.BUILD) && (EquipmentActionLock.isSwitching(mob) || RangedCombatHelper.canEngageTarget(mob))) {
            stopBuild(mob, state);
            return false;
        }
        return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.BUILD);
    }

    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        BuildState state = getState(mob);
        if (!mob.m_6084_() || mob.m_213877_()) {
            GoalTracker.unregister(mob);
            stopBuild(mob, state);
            return false;
        }
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.BUILD) && (EquipmentActionLock.isSwitching(mob) || RangedCombatHelper.canEngageTarget(mob))) {
            stopBuild(mob, state);
            return false;
        }
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.BUILD)) {
            stopBuild(mob, state);
            return false;
        }
        // Returns false here without stopBuild, so flags and claims stay as they are and m_6732_
        // performs the reset.
        if (mob.m_20159_() || mob.m_20160_()
                || ActionArbiter.isEngineeringInterrupted(mob)) {
            return false;
        }
        // Aquatic mobs submerged with no air left cannot run the engineering flow
        if (mob.m_20069_() && mob.m_20146_() < 0 && !mob.m_21573_().m_26576_()) {
            stopBuild(mob, state);
            return false;
        }
        if ((state.isDone && !state.isWaitingToBuild) || !canUsePathBuilder(mob, state)) return false;
        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_()) {
            stopBuild(mob, state);
            return false;
        }
        // Reach is the larger of 32 and the mob's attribute f_22277_; the target must lie within
        // it and its block must pass m_46805_.
        double range = Math.max(32.0, mob.m_21133_(Attributes.f_22277_));
        if (!ConstructionTargetRange.contains(mob, target, range) || !level.m_46805_(target.m_20183_())) {
            stopBuild(mob, state);
            return false;
        }
        return true;
    }

    @Override
    protected boolean m_7773_(long gameTime) { return false; }

    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        ActionArbiter.ensureClaim(mob, ActionArbiter.Driver.BUILD);
        GoalTracker.registerBehavior(mob, this);
        if (ActionArbiter.owns(mob, ActionArbiter.Driver.BUILD)) smartRelocateToStartPoint(mob, getState(mob).pendingTargetPos);
    }

    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        BuildState state = getState(mob);
        clearBreakingProgress(mob, state);
        mob.getPersistentData().m_128473_(KEY_ACTIVE);
        ActionArbiter.release(mob, ActionArbiter.Driver.BUILD);
        if (state.pendingTargetPos != null && mob != null) BuildCoordinator.releaseLeadership(mob);
        state.isDone = true;
        state.isWaitingToBuild = false;
        state.isRunningToStart = false;
        state.stuckTicks = 0;
        state.waitingForMove = false;
        state.lastNavTarget = null;
        if (!mob.m_6084_() || mob.m_213877_()) STATES.remove(mob.m_20148_());
    }

    @Override
    protected void m_6725_(ServerLevel level, Mob mob, long gameTime) {
        BuildState state = getState(mob);
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.BUILD) || mob.m_20159_() || mob.m_20160_()
                || ActionArbiter.isEngineeringInterrupted(mob)) {
            stopBuild(mob, state);
            return;
        }

        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_()) {
            stopBuild(mob, state);
            return;
        }

        if (!state.isDone || state.isWaitingToBuild) mob.getPersistentData().m_128379_(KEY_ACTIVE, true);

        BlockPos targetPos = target.m_20183_();
        // Leadership is re-checked against the target's current block on every call, so losing it
        // to another mob stops this build.
        if (state.pendingTargetPos != null && !BuildCoordinator.tryBecomeLeader(mob, targetPos, gameTime)) {
            stopBuild(mob, state);
            return;
        }
        state.pendingTargetPos = targetPos.m_7949_();

        // Replans when the target leaves the planned spot, for example when its Y changes from 64
        // to 66 (a difference of 2, which exceeds 1), or when the m_123331_ value between the two
        // positions exceeds 16.
        if (!state.isDone && state.plannedTargetPos != null && (Math.abs(targetPos.m_123342_() - state.plannedTargetPos.m_123342_()) > 1 || targetPos.m_123331_(state.plannedTargetPos) > 16.0)) {
            state.stuckTicks = 0;
            clearBreakingProgress(mob, state);
            startBuild(mob, state, targetPos);
            return;
        }

        if (state.isRunningToStart) {
            // The run ends when the navigation's m_26571_ reports true or the mob's m_20280_ value
            // to the target drops below 16.
            if (mob.m_21573_().m_26571_() || mob.m_20280_(target) < 16.0) {
                state.isRunningToStart = false;
                state.isWaitingToBuild = false;
                startBuild(mob, state, targetPos);
            } else if (gameTime - state.startBuildingWaitTime > 60L) {
                // Safety fallback: transition to building anyway after 3 seconds of running
                state.isRunningToStart = false;
                state.isWaitingToBuild = false;
                startBuild(mob, state, targetPos);
            }
            return;
        }

        if (!state.isDone && canUsePathBuilder(mob, state)) {
            if (state.pendingTargetPos != null && !BuildCoordinator.tryBecomeLeader(mob, state.pendingTargetPos, gameTime)) {
                stopBuild(mob, state);
                return;
            }
            BlockPos currentPos = mob.m_20183_();

            // Stuck calls are counted only while the mob walks to selfPos without breaking; a
            // movement value under 0.0004 counts as no movement.
            if (state.breakingPos == null && state.waitingForMove) {
                if (mob.m_20182_().m_82557_(state.lastTickPosition) < 0.0004) state.stuckTicks++;
                else {
                    state.stuckTicks = 0;
                    state.lastProgressTime = gameTime;
                }
            } else {
                state.stuckTicks = 0;
            }
            state.lastTickPosition = mob.m_20182_();

            // On a one-block-wide ledge with at least two other mobs close by, side blocks are
            // added so others can pass.
            if (state.crowdingCheckCooldown <= 0) {
                state.crowdingCheckCooldown = CROWDING_CHECK_INTERVAL;
                if (isOnNarrowPath(mob, currentPos) && isCrowdedByOthers(mob, currentPos)) {
                    tryExpandFlankPlatform(mob, state);
                }
            } else {
                state.crowdingCheckCooldown--;
            }

            // A stuck step adds 3 to that cell's visited count, which costs 18 in chooseNextStep,
            // then plans again; the third failure backs off for 40 and stops.
            if (state.stuckTicks >= MAX_STUCK_TICKS) {
                state.stuckTicks = 0;
                clearBreakingProgress(mob, state);
                if (++state.failedMoves >= 3) {
                    state.retryAfter = gameTime + 40L;
                    stopBuild(mob, state);
                    return;
                }
                state.visited.merge(state.selfPos.m_7949_(), 3, Integer::sum);
                tryExpandFlankPlatform(mob, state);
                startBuild(mob, state, targetPos);
                return;
            }
            
            // Looked for only when neither breaking nor walking to a cell; if the target can be
            // reached on foot, building is dropped in favour of that route.
            if (state.breakingPos == null && !state.waitingForMove) {
                Path route = findExistingTargetPath(mob, target, state);
                if (route != null) {
                    stopBuild(mob, state);
                    mob.m_21573_().m_26536_(route, 1.0);
                    return;
                }
            }

            // Stall limit is the larger of 120 and the build cooldown plus 80; a cooldown of 60
            // gives 140, and a cooldown of 12 gives 120.
            if (state.breakingPos == null && gameTime - state.lastProgressTime > Math.max(120.0, getBuildCooldown(mob) + 80.0)) {
                state.retryAfter = gameTime + 40L;
                stopBuild(mob, state);
                return;
            }

            processBuildingStep(mob, gameTime, state);
        }

        // Runs even outside the build branch; it clears any dig left once the build is done or the
        // gate closes.
        tickBreakingProgress(mob, gameTime, state);
    }

    /**
     * Advances through PathFinder packets: it first waits to reach selfPos, then skips packets the
     * world already satisfies and places or breaks the first one that is not.
     */
    private void processBuildingStep(Mob mob, long gameTime, BuildState state) {
        double movement = Math.max(0.01, mob.m_21133_(Attributes.f_22279_));
        // Slower mobs get a higher speed factor, capped at 1: movement 0.35 gives 0.8, and
        // movement 0.2 gives 1.0 (1.4 before the cap).
        double speed = Math.min(1.0, 0.28 / movement);
        Vec3 selfPosVec = Vec3.m_82539_(state.selfPos);
        double distToSelfPos = mob.m_20182_().m_82554_(selfPosVec);

        if (state.waitingForMove) {
            if (!isAtWorkPosition(mob, state.selfPos)) {
                navigateTo(mob, state.selfPos, speed, state);
                return;
            }
            // Reaching the work cell counts as progress and clears the failed-move count.
            state.waitingForMove = false;
            state.lastNavTarget = null;
            state.lastProgressTime = gameTime;
            state.failedMoves = 0;
        }

        holdWorkPosition(mob);

        // Up to three packets per call, so already-satisfied packets are skipped quickly while the
        // work done in a single call stays bounded.
        for (int i = 0; i < 3; i++) {


            selfPosVec = Vec3.m_82539_(state.selfPos);
            distToSelfPos = mob.m_20182_().m_82554_(selfPosVec);

            // Drifting more than 2 from the work cell means walking back before anything is placed
            // or broken.
            if (distToSelfPos > 2.0) {
                navigateTo(mob, state.selfPos, speed, state);
                return;
            }

            if (state.pathFinder == null) state.pathFinder = createNewPathFinder(mob, state);
            BlockPacket packet = state.pathFinder.getBlock();

            // An empty packet means the plan is finished, so a new step is chosen toward the
            // latest target.
            if (packet.isEmpty()) {
                startBuild(mob, state, state.pendingTargetPos);
                return;
            }

            BlockState blockState = mob.m_9236_().m_8055_(packet.blockPos);

            if (isBlockDone(mob, blockState, packet.blockKind, packet.blockPos)) {
                // next() may move selfPos through the start-change callback; if it did, the mob
                // must walk there before the next packet is checked.
                if (distToSelfPos <= 1.5) {
                    BlockPos oldSelfPos = state.selfPos;
                    state.pathFinder.next();
                    if (!state.selfPos.equals(oldSelfPos)) {
                        state.waitingForMove = true;
                        state.lastNavTarget = null;
                        return;
                    }
                    continue;
                } else {
                    navigateTo(mob, state.selfPos, speed, state);
                    return;
                }
            }

            tryToFinishBlock(mob, packet, state);
            // The mob walks back only when nothing is being dug, navigation reports m_26571_, and
            // it is more than 1 from the work cell.
            if (state.breakingPos == null && mob.m_21573_().m_26571_() && distToSelfPos > 1.0) {
                navigateTo(mob, state.selfPos, speed, state);
            }
            return;
        }
    }

    /**
     * Requires the body to be within 0.16 of the cell centre horizontally (0.0256 is 0.16 squared)
     * and within 0.55 of the cell's Y, plus one of the two body checks m_20096_ or m_20069_.
     */
    private boolean isAtWorkPosition(Mob mob, BlockPos pos) {
        double dx = mob.m_20185_() - (pos.m_123341_() + 0.5);
        double dz = mob.m_20189_() - (pos.m_123343_() + 0.5);
        return dx * dx + dz * dz <= 0.0256
                && Math.abs(mob.m_20186_() - pos.m_123342_()) <= 0.55
                && (mob.m_20096_() || mob.m_20069_());
    }

    /**
     * Stops navigation, points the move control at the current position with speed 0, and zeroes
     * horizontal velocity when m_20096_ holds, keeping vertical velocity.
     */
    private void holdWorkPosition(Mob mob) {
        mob.m_21573_().m_26573_();
        mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0);
        mob.m_7910_(0.0f);
        if (mob.m_20096_()) mob.m_20334_(0.0, mob.m_20184_().f_82480_, 0.0);
    }

    /**
     * Inside the target column the mob is nudged straight to the centre. Elsewhere it uses a full
     * path when one reaches the target, a direct step when the target is close and free, and plain
     * navigation otherwise.
     */
    private void navigateTo(Mob mob, BlockPos target, double speed, BuildState state) {
        if (mob.m_20183_().m_123341_() == target.m_123341_()
                && mob.m_20183_().m_123343_() == target.m_123343_()
                && Math.abs(mob.m_20186_() - target.m_123342_()) <= 0.55) {
            mob.m_21573_().m_26573_();
            double remaining = mob.m_20182_().m_82554_(Vec3.m_82539_(target));
            double movement = Math.max(0.01, mob.m_21133_(Attributes.f_22279_));
            mob.m_21566_().m_6849_(
                    target.m_123341_() + 0.5,
                    mob.m_20186_(),
                    target.m_123343_() + 0.5,
                    Math.min(speed, Math.max(0.05, remaining * 0.5 / movement))
            );
            return;
        }

        // Avoids re-pathing to the same cell while the current navigation is still running.
        if (target.equals(state.lastNavTarget) && !mob.m_21573_().m_26571_()) return;

        if (mob.m_21573_().m_26571_()) {
            mob.m_21573_().m_26573_();
        }
        Path path = mob.m_21573_().m_7864_(target, 0);
        // A deferred path request resets the stuck counters so that waiting for a shared path is
        // not counted as being stuck.
        if (PathShareManager.wasDeferred(mob)) {
            state.stuckTicks = 0;
            state.lastProgressTime = mob.m_9236_().m_46467_();
            return;
        }

        // The computed path is used only when it has more than one node, passes m_77403_, and ends
        // exactly on the target cell.
        if (path != null && path.m_77398_() > 1 && path.m_77403_() && path.m_77395_() != null && path.m_77395_().m_77288_().equals(target)) {
            mob.m_21573_().m_26536_(path, speed);
        } else {
            Vec3 vec = Vec3.m_82539_(target);
            Vec3 offset = vec.m_82546_(mob.m_20182_());
            // A direct step needs the m_165925_ offset at most 2.25 and a vertical offset at most
            // 1.25, a standable block below the target, and room for the mob's box at the target.
            if (offset.m_165925_() <= 2.25
                    && Math.abs(offset.f_82480_) <= 1.25
                    && isBlockDone(mob, mob.m_9236_().m_8055_(target.m_7495_()), BlockKind.BLOCK, target.m_7495_())
                    && mob.m_9236_().m_45756_(mob, mob.m_20191_().m_82383_(offset))) {
                mob.m_21573_().m_26573_();
                mob.m_21566_().m_6849_(vec.f_82479_, vec.f_82480_, vec.f_82481_, speed);
            } else {
                mob.m_21573_().m_26519_(vec.m_7096_(), vec.m_7098_(), vec.m_7094_(), speed);
            }
        }
        state.lastNavTarget = target;
    }

    /**
     * Does nothing beyond a distance value of 25. A BLOCK packet whose cell holds something not
     * replaceable digs that out first, and a later call places the block.
     */
    private void tryToFinishBlock(Mob mob, BlockPacket packet, BuildState state) {
        if (state.isDone || packet.isEmpty() || mob.m_20183_().m_123331_(packet.blockPos) > 25.0) return;
        BlockState blockState = mob.m_9236_().m_8055_(packet.blockPos);
        if (packet.blockKind == BlockKind.BLOCK) {
            if (isPlaceable(blockState)) placeBlock(mob, packet.blockPos, state);
            else startBreaking(mob, packet.blockPos, blockState, state);
        } else {
            startBreaking(mob, packet.blockPos, blockState, state);
        }
    }

    /**
     * Checks run in order: permission, world bounds, loading, border, distance, replaceability,
     * cooldown, occupancy. Material is looked for in the off hand, then the main hand, then the
     * virtual inventory.
     */
    private void placeBlock(Mob mob, BlockPos blockPos, BuildState state) {
        if (!canPlaceBlock || mob.m_9236_().m_151570_(blockPos) || !mob.m_9236_().m_46805_(blockPos) || !mob.m_9236_().m_6857_().m_61937_(blockPos)) return;
        if (mob.m_20183_().m_123331_(blockPos) > 25.0) return;

        if (!isPlaceable(mob.m_9236_().m_8055_(blockPos))) return;

        long gameTime = mob.m_9236_().m_46467_();
        if (gameTime - state.lastPlaceBlockTime < getBuildCooldown(mob)) return;
        if (isCellBlockedByOther(mob, blockPos)) return;

        InteractionHand hand = InteractionHand.OFF_HAND;
        ItemStack material = mob.m_21206_();
        ZombieVirtualInventory inventory = null;

        if (!material.m_150930_(this.block.m_5456_())) {
            hand = InteractionHand.MAIN_HAND;
            material = mob.m_21205_();
        }

        if (!material.m_150930_(this.block.m_5456_())) {
            inventory = ZombieVirtualInventory.getOrCreate(mob);
            if (inventory == null) return;
            material = inventory.peekItem(this.block.m_5456_());
        }
        if (material.m_41619_()) return;

        BlockState blockState = this.block.m_49966_();
        // Set before the placement attempt, so a failed placement also waits out the cooldown.
        state.lastPlaceBlockTime = gameTime;
        if (mob.m_9236_().m_7731_(blockPos, blockState, 3)) {
            // One item is taken from wherever it was found, and only when the block was actually
            // set.
            if (inventory == null) material.m_41774_(1);
            else inventory.removeItemExact(material, 1);
            state.lastProgressTime = gameTime;
            if (mob.m_9236_() instanceof ServerLevel level) {
                BlockBreakHelper.rememberPlacedSupport(level, blockPos);
            }
            mob.m_6674_(hand);
            SoundType soundType = blockState.m_60827_();
            // Sound volume is (m_56773_ + 1) / 2 and pitch is m_56774_ times 0.8 of the placed
            // block's sound type.
            mob.m_9236_().m_5594_(null, blockPos, soundType.m_56777_(), SoundSource.BLOCKS, (soundType.m_56773_() + 1.0f) / 2.0f, soundType.m_56774_() * 0.8f);
        }
    }

    /**
     * Any living entity overlapping the cell, padded by 0.001, blocks placement; the mob itself is
     * not excluded, so a cell it stands in also counts as blocked.
     */
    private boolean isCellBlockedByOther(Mob mob, BlockPos pos) {
        AABB box = new AABB(pos).m_82406_(0.001);
        return !mob.m_9236_().m_6443_(
                LivingEntity.class,
                box,
                e -> e.m_6084_() && e.m_20191_().m_82381_(box)
        ).isEmpty();
    }

    /**
     * Only sets up the dig; progress accumulates in tickBreakingProgress. A negative m_60800_
     * value or a position failing m_151570_ ends the whole build, while protected or support
     * blocks are simply skipped.
     */
    private void startBreaking(Mob mob, BlockPos blockPos, BlockState blockState, BuildState state) {
        if (!canBreakBlock) return;
        if (mob.m_9236_().m_151570_(blockPos)) {
            stopBuild(mob, state);
            return;
        }
        if (mob.m_9236_() instanceof ServerLevel serverLevel
                && (BlockBreakHelper.isProtectedSupport(serverLevel, blockPos)
                || BlockBreakHelper.isSupportingMob(serverLevel, blockPos))) {
            return;
        }
        if (blockState.m_155947_()) {
            return;
        }
        if (!ForgeHooks.canEntityDestroy(mob.m_9236_(), blockPos, mob)) {
            return;
        }
        float destroySpeed = blockState.m_60800_(mob.m_9236_(), blockPos);
        if (destroySpeed < 0.0f) {
            stopBuild(mob, state);
            return;
        }

        // Progress is kept when the same block is targeted again and reset only when the target
        // changes.
        if (state.breakingPos == null || !state.breakingPos.equals(blockPos)) {
            clearBreakingProgress(mob, state);
            state.breakingPos = blockPos.m_7949_();
            state.currentBlockHardness = Math.max(0.1f, destroySpeed);
            state.breakingProgress = 0.0f;
        }
        if (mob.m_9236_() instanceof ServerLevel serverLevel) {
            // If another mob holds the mining lock, this dig is cleared instead of competing for
            // the block.
            if (!BlockBreakHelper.claimMiningBlock(serverLevel, mob, blockPos, ActionArbiter.Driver.BUILD)) {
                clearBreakingProgress(mob, state);
            }
        }
    }

    /**
     * Each call adds break speed divided by hardness (hardness floored at 0.1), and the block
     * breaks at 10. Break speed 0.5 on hardness 2.0 adds 0.25 per call and needs 40 calls.
     */
    private void tickBreakingProgress(Mob mob, long gameTime, BuildState state) {
        if (state.breakingPos == null) return;
        // Lock, protection and hardness are re-checked on every call because the world can change
        // mid-dig.
        if (state.isDone || !canUsePathBuilder(mob, state) || (mob.m_20183_().m_123331_(state.breakingPos) > 25.0) || !ForgeHooks.canEntityDestroy(mob.m_9236_(), state.breakingPos, mob)) {
            clearBreakingProgress(mob, state);
            return;
        }

        BlockState blockState = mob.m_9236_().m_8055_(state.breakingPos);
        if (blockState.m_60795_()) {
            clearBreakingProgress(mob, state);
            return;
        }

        if (mob.m_9236_() instanceof ServerLevel serverLevel) {
                if (BlockBreakHelper.isProtectedSupport(serverLevel, state.breakingPos)
                    || BlockBreakHelper.isSupportingMob(serverLevel, state.breakingPos)
                    || !BlockBreakHelper.claimMiningBlock(serverLevel, mob, state.breakingPos, ActionArbiter.Driver.BUILD)) {
                clearBreakingProgress(mob, state);
                return;
            }
            float destroySpeed = blockState.m_60800_(mob.m_9236_(), state.breakingPos);
            if (destroySpeed < 0.0f) {
                clearBreakingProgress(mob, state);
                return;
            }
            state.currentBlockHardness = Math.max(0.1f, destroySpeed);
            float progressPerTick = (float) (getBreakSpeed(mob) / state.currentBlockHardness);
            state.breakingProgress += progressPerTick;

            // Hit sound at most once per 5 units of game time.
            if (gameTime - state.lastBreakSoundTick >= 5) {
                state.lastBreakSoundTick = (int) gameTime;
                mob.m_9236_().m_5594_(null, state.breakingPos, blockState.m_60827_().m_56778_(), SoundSource.BLOCKS, 0.3f, 0.8f);
            }

            mob.m_6674_(InteractionHand.MAIN_HAND);
            // Progress 3.7 shows stage 3; stages stop at 9 even though the block breaks at 10.
            int progressStage = Math.min(9, (int) Math.floor(state.breakingProgress));
            if (progressStage >= 0) serverLevel.m_6801_(mob.m_19879_(), state.breakingPos, progressStage);

            if (state.breakingProgress >= 10.0f) {
                if (mob.m_9236_().m_46953_(state.breakingPos, false, mob)) {
                    state.lastProgressTime = gameTime;
                    mob.m_9236_().m_5594_(null, state.breakingPos, blockState.m_60827_().m_56775_(), SoundSource.BLOCKS, 0.5f, 0.8f);
                }
                clearBreakingProgress(mob, state);
            }
        }
    }

    /**
     * Sends -1 through the same m_6801_ call that reports stages 0 to 9 and releases the mining
     * lock, then resets the dig fields; safe to call when nothing is being dug.
     */
    private void clearBreakingProgress(Mob mob, BuildState state) {
        if (state.breakingPos != null && mob != null && mob.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_6801_(mob.m_19879_(), state.breakingPos, -1);
            BlockBreakHelper.releaseMiningBlock(serverLevel, mob, state.breakingPos, ActionArbiter.Driver.BUILD);
        }
        state.breakingPos = null;
        state.breakingProgress = 0.0f;
    }

    /**
     * Plans one step from the cell above m_20097_. If the mob is not centred there, it arms
     * waitingForMove with no PathFinder so that processBuildingStep walks it in first.
     */
    private void startBuild(Mob mob, BuildState state, BlockPos targetPos) {
        clearBreakingProgress(mob, state);
        state.selfPos = mob.m_20097_().m_7494_();
        holdWorkPosition(mob);

        // Stops when already next to the target: m_123331_ value at most 1 and Y within 1.
        if (targetPos == null || (state.selfPos.m_123331_(targetPos) <= 1.0 && Math.abs(state.selfPos.m_123342_() - targetPos.m_123342_()) <= 1)) {
            stopBuild(mob, state);
            return;
        }

        if (!isAtWorkPosition(mob, state.selfPos)) {
            // Keep the reservation but wait until the body actually reaches the
            // center of the destination block before AIR/BLOCK verification.
            state.isDone = false;
            state.isWaitingToBuild = false;
            state.isRunningToStart = false;
            state.waitingForMove = true;
            state.pathFinder = null;
            state.lastNavTarget = null;
            state.plannedTargetPos = targetPos.m_7949_();
            return;
        }

        if (Math.abs(targetPos.m_123342_() - state.selfPos.m_123342_()) > 32) {
            state.runUpLimit = 4;
        }

        BlockPos nextStep = chooseNextStep(mob, state, targetPos);
        // No usable neighbour step means backing off for 40 before trying again.
        if (nextStep == null) {
            state.retryAfter = mob.m_9236_().m_46467_() + 40L;
            stopBuild(mob, state);
            return;
        }
        // The map is emptied at 1024 entries to bound its size, which also forgets the revisit
        // penalties.
        if (state.visited.size() >= 1024) {
            state.visited.clear();
        }
        state.visited.merge(state.selfPos.m_7949_(), 1, Integer::sum);

        state.pathFinder = createNewPathFinder(mob, state);
        state.pathFinder.start(state.selfPos, nextStep);

        state.isDone = false;
        state.isWaitingToBuild = false;
        state.isRunningToStart = false;
        state.waitingForMove = false;
        state.lastNavTarget = null;
        state.plannedTargetPos = targetPos.m_7949_();
    }

    /**
     * Scores every horizontal neighbour at three heights and returns the cheapest usable one, or
     * null. Heights are tried toward the target first; for example, a target above orders them +1,
     * 0, -1.
     */
    private BlockPos chooseNextStep(Mob mob, BuildState state, BlockPos target) {
        BlockPos best = null;
        double bestCost = Double.POSITIVE_INFINITY;
        int preferredHeight = Integer.compare(target.m_123342_(), state.selfPos.m_123342_());
        int[] heights = preferredHeight == 0 ? new int[]{0, 1, -1} : new int[]{preferredHeight, 0, -preferredHeight};
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            for (int dy : heights) {
                BlockPos next = state.selfPos.m_121945_(direction).m_6630_(dy);
                // Skips upward steps whose cell Y is more than 1.25 above the mob's feet.
                if (dy > 0 && next.m_123342_() - mob.m_20186_() > 1.25) continue;

                // Cost is horizontal Manhattan distance plus 1.5 per block of height gap plus 6
                // per visit. Example: step (1,65,0) toward target (5,70,0) gives 4 + 7.5 = 11.5,
                // with run-up min(limit,5) - 4 = 1 adding 3, for 14.5.
                double cost = Math.abs(next.m_123341_() - target.m_123341_())
                        + Math.abs(next.m_123343_() - target.m_123343_())
                        + Math.abs(next.m_123342_() - target.m_123342_()) * 1.5
                        + state.visited.getOrDefault(next, 0) * 6.0;
                int horizontalRemaining = Math.abs(next.m_123341_() - target.m_123341_()) + Math.abs(next.m_123343_() - target.m_123343_());
                cost += Math.max(0, Math.min(state.runUpLimit, Math.abs(next.m_123342_() - target.m_123342_())) - horizontalRemaining) * 3.0;
                // Each of the three cells below a rising step that was already visited adds 4,
                // which discourages pillaring straight up in place.
                if (dy > 0) {
                    for (int below = 1; below <= 3; below++) {
                        if (state.visited.containsKey(next.m_6625_(below))) cost += 4.0;
                    }
                }
                // Later terms only add cost, so a candidate that is already no better skips the
                // costly block scan.
                if (cost >= bestCost) continue;

                // Checks each block the step's structure needs: out-of-world, unloaded or
                // beyond-border cells reject it, as does an AIR cell holding fluid of
                // FluidTags.f_13132_.
                Structure structure = Structure.change(direction, dy > 0 ? Height.UP : dy < 0 ? Height.DOWN : Height.NONE);
                int neededBlocks = 0;
                boolean usable = true;
                for (int i = 1; i <= structure.getTotalBlockNum(); i++) {
                    BlockPos pos = structure.getBlockPos(i, state.selfPos);
                    if (mob.m_9236_().m_151570_(pos) || !mob.m_9236_().m_46805_(pos) || !mob.m_9236_().m_6857_().m_61937_(pos)) {
                        usable = false;
                        break;
                    }
                    BlockState existing = mob.m_9236_().m_8055_(pos);
                    BlockKind kind = structure.getNextBlockKind(i);
                    if (kind == BlockKind.AIR && existing.m_60819_().m_205070_(FluidTags.f_13132_)) {
                        usable = false;
                        break;
                    }
                    if (isBlockDone(mob, existing, kind, pos)) continue;
                    // A missing block adds 0.35 and counts toward the material needed; a
                    // replaceable cell needs nothing more, while any other cell must also be
                    // breakable.
                    if (kind == BlockKind.BLOCK) {
                        if (!canPlaceBlock || isCellBlockedByOther(mob, pos)) {
                            usable = false;
                            break;
                        }
                        neededBlocks++;
                        cost += 0.35;
                        if (isPlaceable(existing)) continue;
                    }
                    if (!canBreakBlock || existing.m_155947_() || existing.m_60800_(mob.m_9236_(), pos) < 0.0f
                            || !ForgeHooks.canEntityDestroy(mob.m_9236_(), pos, mob)
                            || mob.m_9236_() instanceof ServerLevel level &&
                            (BlockBreakHelper.isProtectedSupport(level, pos)
                                    || BlockBreakHelper.isSupportingMob(level, pos)
                                    || BlockBreakHelper.isMiningLockedByOther(level, mob, pos))) {
                        usable = false;
                        break;
                    }
                    // Digging adds 1 plus the m_60800_ value capped at 20, so very hard blocks do
                    // not swamp the distance terms.
                    cost += 1.0 + Math.min(20.0, existing.m_60800_(mob.m_9236_(), pos));
                }
                // The step must also be affordable, with enough material held for every block it
                // places.
                if (usable && hasBuildMaterial(mob, neededBlocks) && cost < bestCost) {
                    best = next;
                    bestCost = cost;
                }
            }
        }
        return best;
    }

    /**
     * Acts only on an armed or running build, so repeated calls do nothing. It resets flags, stops
     * the PathFinder, clears the dig and releases the claim and leadership.
     */
    private void stopBuild(Mob mob, BuildState state) {
        if (!state.isDone || state.isWaitingToBuild) {
            ActionArbiter.release(mob, ActionArbiter.Driver.BUILD);
            state.isDone = true;
            state.isWaitingToBuild = false;
            state.isRunningToStart = false;
            state.stuckTicks = 0;
            state.waitingForMove = false;
            state.lastNavTarget = null;
            if (state.pathFinder != null) {
                state.pathFinder.stop();
            }
            mob.getPersistentData().m_128473_(KEY_ACTIVE);
            clearBreakingProgress(mob, state);
            if (state.pendingTargetPos != null && mob != null) BuildCoordinator.releaseLeadership(mob);
        }
    }

    /**
     * Walks 2 to 6 blocks along the horizontal direction to the target and picks the first valid,
     * reachable cell; with the target in the same column it uses the m_20154_ vector instead.
     */
    private void smartRelocateToStartPoint(Mob mob, BlockPos targetPos) {
        if (targetPos == null) return;
        BlockPos mobPos = mob.m_20183_();
        Vec3 direction = new Vec3(targetPos.m_123341_() - mobPos.m_123341_(), 0, targetPos.m_123343_() - mobPos.m_123343_());
        if (direction.m_82556_() < 0.01) {
            direction = new Vec3(mob.m_20154_().f_82479_, 0, mob.m_20154_().f_82481_);
        }
        direction = direction.m_82541_();
        for (int dist = 2; dist <= 6; dist++) {
            Vec3 candidate = new Vec3(mobPos.m_123341_() + 0.5 + direction.f_82479_ * dist, mobPos.m_123342_(), mobPos.m_123343_() + 0.5 + direction.f_82481_ * dist);
            BlockPos candidatePos = BlockPos.m_274446_(candidate);
            if (isValidStartPoint(mob, candidatePos)) {
                Path path = mob.m_21573_().m_7864_(candidatePos, 0);
                // A deferred path request ends the search, and the mob stops navigating.
                if (PathShareManager.wasDeferred(mob)) break;
                if (path != null && path.m_77403_()) {
                    mob.m_21573_().m_26536_(path, 1.0);
                    return;
                }
            }
        }
        mob.m_21573_().m_26573_();
    }

    /**
     * A start cell needs a standable block below it, an empty fluid state, room for the mob's box,
     * and a loaded position.
     */
    private boolean isValidStartPoint(Mob mob, BlockPos pos) {
        if (!mob.m_9236_().m_46805_(pos) || mob.m_9236_().m_151570_(pos.m_7494_())) return false;
        BlockState belowState = mob.m_9236_().m_8055_(pos.m_7495_());
        return isBlockDone(mob, belowState, BlockKind.BLOCK, pos.m_7495_()) && mob.m_9236_().m_6425_(pos).m_76178_() && mob.m_9236_().m_45756_(mob, mob.m_20191_().m_82383_(Vec3.m_82539_(pos).m_82546_(mob.m_20182_())));
    }

    /**
     * Asks for a path only once every 30 calls, or after 2 when the request was deferred, and
     * accepts it only if it ends on the target's own block.
     */
    private net.minecraft.world.level.pathfinder.Path findExistingTargetPath(Mob mob, LivingEntity target, BuildState state) {
        // Only look for a walkable route to the target every 30 ticks
        if (state.pathCheckCooldown > 0) {
            state.pathCheckCooldown--;
            return null;
        }
        state.pathCheckCooldown = 30;

        var path = mob.m_21573_().m_6570_(target, 0);
        if (PathShareManager.wasDeferred(mob)) {
            state.pathCheckCooldown = 2;
            return null;
        }
        return (path != null && path.m_77403_() && path.m_77395_() != null && path.m_77395_().m_77288_().equals(target.m_20183_())) ? path : null;
    }

    private boolean hasBuildMaterial(Mob mob) {
        return hasBuildMaterial(mob, 1);
    }

    /**
     * Held stacks count first; for example, needing 5 with 3 in the main hand leaves 2 to find in
     * the virtual inventory.
     */
    private boolean hasBuildMaterial(Mob mob, int count) {
        if (mob.m_21205_().m_150930_(this.block.m_5456_())) count -= mob.m_21205_().m_41613_();
        if (mob.m_21206_().m_150930_(this.block.m_5456_())) count -= mob.m_21206_().m_41613_();
        if (count <= 0) return true;
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        return inv != null && inv.hasItem(this.block.m_5456_(), count);
    }

    private boolean isPlaceable(BlockState state) { return state.m_247087_(); }

    /**
     * AIR means an empty m_60812_ shape with no fluid of tag f_13132_. BLOCK rejects
     * Blocks.f_50450_ and requires a shape top between 0.5 and 1.0, and an X and Z extent at least
     * the mob's m_20205_. A 0.25-high shape fails.
     */
    private boolean isBlockDone(Mob mob, BlockState state, BlockKind kind, BlockPos pos) {
        if (kind == BlockKind.AIR) return state.m_60812_(mob.m_9236_(), pos).m_83281_() && !state.m_60819_().m_205070_(FluidTags.f_13132_);
        VoxelShape shape = state.m_60812_(mob.m_9236_(), pos);
        return !state.m_60713_(Blocks.f_50450_) && !shape.m_83281_() &&
                shape.m_83297_(Direction.Axis.Y) >= 0.5 &&
                shape.m_83297_(Direction.Axis.Y) <= 1.0 &&
                shape.m_83297_(Direction.Axis.X) - shape.m_83288_(Direction.Axis.X) >= mob.m_20205_() &&
                shape.m_83297_(Direction.Axis.Z) - shape.m_83288_(Direction.Axis.Z) >= mob.m_20205_();
    }

    /**
     * The block below passes m_280296_ while both blocks beside it, left and right of the facing
     * direction, fail it.
     */
    private boolean isOnNarrowPath(Mob mob, BlockPos pos) {
        BlockState below = mob.m_9236_().m_8055_(pos.m_7495_());
        if (!below.m_280296_()) return false;
        BlockState left = mob.m_9236_().m_8055_(pos.m_7495_().m_121945_(mob.m_6350_().m_122428_()));
        BlockState right = mob.m_9236_().m_8055_(pos.m_7495_().m_121945_(mob.m_6350_().m_122427_()));
        return !left.m_280296_() && !right.m_280296_();
    }

    /**
     * At least two other mobs in the 2-inflated box and with an m_20280_ value under 4 to this
     * mob.
     */
    private boolean isCrowdedByOthers(Mob mob, BlockPos pos) {
        AABB area = new AABB(pos).m_82400_(2.0);
        List<Mob> nearby = mob.m_9236_().m_6443_(Mob.class, area, e -> e != mob && e.m_6084_() && e.m_20280_(mob) < 4.0);
        return nearby.size() >= 2;
    }

    /**
     * Tries both sides of the block below when they are air or liquid; the placement cooldown (at
     * least 1) means only one of the two can succeed per call.
     */
    private void tryExpandFlankPlatform(Mob mob, BuildState state) {
        if (!canPlaceBlock) return;
        Direction currentDir = mob.m_6350_();
        Direction leftFlank = currentDir.m_122428_(), rightFlank = currentDir.m_122427_();
        BlockPos bridgeBody = mob.m_20183_().m_7495_();
        BlockPos leftBridge = bridgeBody.m_121945_(leftFlank), rightBridge = bridgeBody.m_121945_(rightFlank);
        if (mob.m_9236_().m_8055_(leftBridge).m_60795_() || mob.m_9236_().m_8055_(leftBridge).m_60734_() instanceof LiquidBlock) placeBlock(mob, leftBridge, state);
        if (mob.m_9236_().m_8055_(rightBridge).m_60795_() || mob.m_9236_().m_8055_(rightBridge).m_60734_() instanceof LiquidBlock) placeBlock(mob, rightBridge, state);
    }

    /**
     * Cooldown scales inversely with movement: the fallback base 12 with movement 0.23 gives 12,
     * while movement 0.46 gives 6; never below 1.
     */
    private double getBuildCooldown(Mob mob) {
        double value = mob.m_21133_(RegisterEntityAttributes.BUILD_SPEED);
        // A non-positive attribute value falls back to a base of 12
        double movement = Math.max(0.01, mob.m_21133_(Attributes.f_22279_));
        return Math.max(1.0, (value <= 0.0 ? 12.0 : value) * 0.23 / movement);
    }

    /**
     * Non-positive attribute values fall back to 0.5 progress per call.
     */
    private double getBreakSpeed(Mob mob) {
        double value = mob.m_21133_(RegisterEntityAttributes.BREAKER_SPEED);
        return value <= 0.0 ? 0.5 : value;
    }
}
