/*
 * Lets a ground mob with a living attack target switch to flying. It starts only when no ground
 * path reaches the target but a path from a rider-specific fly node evaluator does. It then spawns
 * a FlyingEntity and schedules the mob to ride it. While riding, each tick aims the mount's
 * navigation at the target, and every 40 ticks it checks isOnLand to schedule a dismount. Control
 * is shared with other drivers through ActionArbiter under Driver.FLY, and all per-mob state lives
 * in the mob's persistent data under the six wrapped keys, which stopping clears.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.PathShareManager;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.goal.path.FlyNodeEvalRider;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.level.register.entity.FlyingEntity;
import com.solsanor.mixin.IMobEntityMixin;
import com.solsanor.utils.ModUtils;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets a mob summon and ride a {@link FlyingEntity} towards its attack target
 * when no ground path reaches it but a flying path does.
 */
public class FlyRidingBehavior extends Behavior<Mob> {
    /**
     * Countdown set to 5 when a ride is scheduled; while above zero the behavior may start, keeps
     * running, and skips steering.
     */
    private static final String KEY_MOUNT_WAIT = ModUtils.KeyWraps("fly_mount_wait");
    /**
     * Throttle for the costly path checks in m_6114_, normally reset to 25 and cut to 2 when a
     * path request was deferred.
     */
    private static final String KEY_PATH_CHECK = ModUtils.KeyWraps("fly_path_check");
    /**
     * Tick counter for the periodic landing check in m_6725_, wrapping at 40.
     */
    private static final String KEY_FLY_DELAY = ModUtils.KeyWraps("fly_delay");
    /**
     * This key and the next two cache a failed ground path: mob block position, target block
     * position (both packed longs) and the game time until which the failure is reused.
     */
    private static final String KEY_GROUND_ORIGIN = ModUtils.KeyWraps("fly_ground_origin");
    private static final String KEY_GROUND_TARGET = ModUtils.KeyWraps("fly_ground_target");
    private static final String KEY_GROUND_UNTIL = ModUtils.KeyWraps("fly_ground_blocked_until");

    public FlyRidingBehavior() {
        // The mob needs an f_26372_ memory and none of the three block-position memories; 1200 is
        // the run duration handed to Behavior.
        super(
                Map.of(
                        MemoryModuleType.f_26372_, MemoryStatus.VALUE_PRESENT,
                        ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get(), MemoryStatus.VALUE_ABSENT,
                        ModMemoryModuleTypes.TARGET_BLOCK_POS.get(), MemoryStatus.VALUE_ABSENT,
                        ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get(), MemoryStatus.VALUE_ABSENT
                ),
                1200
        );
    }

    @Override
    protected boolean m_6114_(@NotNull ServerLevel level, Mob mob) {
        // An engineering claim outranks flying, so nothing else is checked.
        if (ActionArbiter.hasEngineeringClaim(mob)) return false;
        // Already on a FlyingEntity, or waiting to mount one: only the claim is needed, skipping
        // every path test below.
        if (mob.m_20202_() instanceof FlyingEntity) {
            return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.FLY);
        }
        if (mob.getPersistentData().m_128451_(KEY_MOUNT_WAIT) > 0) {
            return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.FLY);
        }
        if (AirborneTracker.isAirborne(mob)) return false;

        var brain = mob.m_6274_();
        if (brain.m_21874_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())
                || brain.m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get())
                || brain.m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())) {
            return false;
        }
        LivingEntity target = brain.m_21952_(MemoryModuleType.f_26372_).orElse(null);
        // The target must exist, pass m_6084_, and its block position must pass the mob's m_21444_
        // check.
        if (target == null || !target.m_6084_() || !mob.m_21444_(target.m_20183_())) {
            return false;
        }

        int checkWait = mob.getPersistentData().m_128451_(KEY_PATH_CHECK);
        // Each call with a positive counter only decrements it, so after a reset to 25 the next
        // check runs on the 26th call: 25 counts down to 0 over 25 calls, and the one after
        // proceeds.
        if (checkWait > 0) {
            mob.getPersistentData().m_128405_(KEY_PATH_CHECK, checkWait - 1);
            return false;
        }
        mob.getPersistentData().m_128405_(KEY_PATH_CHECK, 25);

        if (mob.m_20159_() || mob.m_20160_()) return false;
        // checkCanFly may overwrite the counter just set with 2 when pathfinding is deferred, so
        // that retry comes sooner.
        if (!checkCanFly(mob, target)) return false;
        return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.FLY);
    }

    @Override
    protected boolean m_6737_(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        if (!RangedCombatHelper.hasValidTarget(mob)) return false;
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.FLY)) return false;
        var brain = mob.m_6274_();
        if (brain.m_21874_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())
                || brain.m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get())
                || brain.m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())) {
            return false;
        }
        // During the mount wait the mob is not riding yet, so the vehicle test below would end the
        // behavior too early.
        if (mob.getPersistentData().m_128451_(KEY_MOUNT_WAIT) > 0) return true;
        return mob.m_20202_() instanceof FlyingEntity vehicle && vehicle.m_6084_();
    }

    @Override
    protected void m_6735_(@NotNull ServerLevel level, Mob mob, long gameTime) {
        // The claim is taken again because another driver may have taken it since the start check.
        if (!ActionArbiter.tryClaim(mob, ActionArbiter.Driver.FLY)) return;
        AirborneTracker.tryMark(mob);
        if (!(mob.m_20202_() instanceof FlyingEntity)) {
            FlyingEntity summon = new FlyingEntity(level);
            BlockPos pos = mob.m_20183_();
            // The summon is centred on the mob's block (x + 0.5, z + 0.5) and copies the mob's
            // rotation.
            summon.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, mob.m_146908_(), mob.m_146909_());
            // If the summon would collide with the mob, nothing spawns and no mount wait is set,
            // so m_6737_ fails on the next check unless the mob already rides.
            if (summon.doesntCollideWithRidden(mob)) {
                level.m_7967_(summon);
                summon.scheduledRide(mob);
                mob.getPersistentData().m_128405_(KEY_MOUNT_WAIT, 5);
            }
        }
    }

    @Override
    protected void m_6725_(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.FLY)) return;

        int mountWait = mob.getPersistentData().m_128451_(KEY_MOUNT_WAIT);
        if (mountWait > 0) {
            mob.getPersistentData().m_128405_(KEY_MOUNT_WAIT, mountWait - 1);
            return;
        }

        var vehicle = mob.m_20202_();
        if (!(vehicle instanceof FlyingEntity summon) || !summon.m_6084_()) return;

        LivingEntity target = mob.m_5448_();
        // Repaths every 10 ticks, staggered by entity id: an id ending in 3 repaths at game times
        // 3, 13, 23. It also repaths whenever the mount's navigation reports m_26571_.
        if (target != null && (gameTime % 10L == mob.m_19879_() % 10 || summon.m_21573_().m_26571_())) {
            summon.m_21573_().m_26519_(target.m_20185_(), target.m_20186_(), target.m_20189_(), 1.0);
        }

        int flyDelay = mob.getPersistentData().m_128451_(KEY_FLY_DELAY) + 1;
        if (flyDelay >= 40) {
            if (isOnLand(mob)) {
                summon.scheduledDismount();
            }
            // A deferred path in isOnLand leaves the counter at 38, so the check repeats two ticks
            // later instead of 40.
            flyDelay = PathShareManager.wasDeferred(mob) ? 38 : 0;
        }
        mob.getPersistentData().m_128405_(KEY_FLY_DELAY, flyDelay);
    }

    @Override
    protected void m_6732_(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        ActionArbiter.release(mob, ActionArbiter.Driver.FLY);
        var mount = mob.m_20202_();
        if (mount instanceof FlyingEntity fm) {
            fm.scheduledDismount();
        }
        // Applies f_19591_ for 200 ticks at amplifier 1 whenever the behavior stops.
        mob.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 200, 1));
        // Clearing every key lets the next start path-check at once and drops any cached ground
        // failure.
        mob.getPersistentData().m_128473_(KEY_MOUNT_WAIT);
        mob.getPersistentData().m_128473_(KEY_FLY_DELAY);
        mob.getPersistentData().m_128473_(KEY_PATH_CHECK);
        mob.getPersistentData().m_128473_(KEY_GROUND_ORIGIN);
        mob.getPersistentData().m_128473_(KEY_GROUND_TARGET);
        mob.getPersistentData().m_128473_(KEY_GROUND_UNTIL);
        AirborneTracker.clear(mob);
    }

    private boolean checkCanFly(Mob mob, LivingEntity target) {
        // Takes off only from m_20096_ ground, when m_5842_ is false and both f_20900_ and
        // f_20902_ are within 0.005.
        if (mob.m_5842_() || !mob.m_20096_()
                || Math.abs(mob.f_20900_) > 0.005 || Math.abs(mob.f_20902_) > 0.005) {
            return false;
        }

        // Reuse a recent "no ground path" result while neither mob nor target has moved.
        boolean groundAlreadyBlocked = mob.m_9236_().m_46467_() < mob.getPersistentData().m_128454_(KEY_GROUND_UNTIL)
                && mob.getPersistentData().m_128454_(KEY_GROUND_ORIGIN) == mob.m_20183_().m_121878_()
                && mob.getPersistentData().m_128454_(KEY_GROUND_TARGET) == target.m_20183_().m_121878_();
        // Only failures are cached, so a reachable target is re-checked every time; a failure is
        // reused for 12 game ticks while neither block position changes.
        if (!groundAlreadyBlocked) {
            Path groundPath = mob.m_21573_().m_6570_(target, 0);
            if (PathShareManager.wasDeferred(mob)) { mob.getPersistentData().m_128405_(KEY_PATH_CHECK, 2); return false; }
            // Ground counts as reachable only if the path passes m_77403_ and its end node sits
            // exactly on the target's block; a partial path still leads to flying.
            if (groundPath != null && groundPath.m_77403_()
                    && groundPath.m_77395_() != null
                    && groundPath.m_77395_().m_77288_().equals(target.m_20183_())) {
                return false;
            }
            mob.getPersistentData().m_128356_(KEY_GROUND_ORIGIN, mob.m_20183_().m_121878_());
            mob.getPersistentData().m_128356_(KEY_GROUND_TARGET, target.m_20183_().m_121878_());
            mob.getPersistentData().m_128356_(KEY_GROUND_UNTIL, mob.m_9236_().m_46467_() + 12L);
        }

        PathNavigation flyNav = createFlyNavigator(mob);
        Path flyPath = flyNav.m_6570_(target, 1);
        if (PathShareManager.wasDeferred(mob)) { mob.getPersistentData().m_128405_(KEY_PATH_CHECK, 2); return false; }
        // Accuracy 1 here versus 0 for the ground path; the navigator also overrides the accuracy
        // of the targets overload.
        return flyPath != null && flyPath.m_77403_();
    }

    private boolean isOnLand(Mob mob) {
        BlockPos below = mob.m_20183_().m_7495_();
        // Solid footing below while m_20096_ holds is enough to land without consulting the
        // target.
        if (mob.m_9236_().m_8055_(below).m_280296_() && mob.m_20096_()) return true;

        LivingEntity target = mob.m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null);
        if (target == null) return false;
        // When BehaviorUtils.m_22632_ passes for the target, only the block below decides.
        if (BehaviorUtils.m_22632_(mob, target, 0)) {
            return mob.m_9236_().m_8055_(below).m_280296_();
        }

        // Otherwise landing needs both solid footing and a path from the mixin's true navigator;
        // any other mob stays mounted.
        if (mob instanceof IMobEntityMixin mixinMob) {
            var trueNav = mixinMob.getTrueNavigator();
            if (trueNav != null) {
                Path groundPath = trueNav.m_6570_(target, 1);
                if (PathShareManager.wasDeferred(mob)) return false;
                return mob.m_9236_().m_8055_(below).m_280296_()
                        && groundPath != null && groundPath.m_77403_();
            }
        }
        return false;
    }

    private PathNavigation createFlyNavigator(Mob mob) {
        // A fresh navigator is built for every check, so nothing carries between calls.
        return new FlyingPathNavigation(mob, mob.m_9236_()) {
            @Override
            @NotNull
            protected PathFinder m_5532_(int maxVisitedNodes) {
                this.f_26508_ = new FlyNodeEvalRider();
                this.f_26508_.m_77351_(true);
                // The node limit is fixed at 512, ignoring maxVisitedNodes.
                return new PathFinder(this.f_26508_, 512);
            }

            @Override
            @Nullable
            protected Path m_148222_(@NotNull Set<BlockPos> targets, int regionOffset,
                                     boolean offsetUpward, int accuracy, float followRange) {
                // Forces accuracy 4 and shrinks the follow range by 2 for every targets-set path
                // request.
                return super.m_148222_(targets, regionOffset, offsetUpward, 4, followRange - 2.0F);
            }

            @Override
            public boolean m_6342_(@NotNull BlockPos blockPos) {
                // Accepts every block position as stable for this navigator.
                return true;
            }
        };
    }
}
