/*
 * Walks a mob towards its attack target under a FOLLOW claim taken from ActionArbiter. The start
 * check takes the claim as its last step. The tick step re-requests a path on a timer kept in the
 * mob's persistent data, and the stop step clears that timer and gives the claim back. A failed
 * path request releases the claim inside the tick, which the continue check then sees, and it
 * stores a retry time that the start check honours.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.MountedMovement;
import com.solsanor.level.goal.PathShareManager;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/**
 * Tracking: walks the mob towards its attack target while nothing else is moving it. It only
 * starts when the navigation is idle, holds the lowest driver claim (FOLLOW), so any other driver
 * takes over, and hands the mob back once the target is in melee reach, where the vanilla melee
 * goal (blocked while FOLLOW is held) does the attacking.
 */
public class FollowBehavior extends Behavior<Mob> {
    /**
     * Persistent-data key for the game time of the next path request: the start step sets it to
     * the current tick, each request moves it forward, and the stop step removes it.
     */
    private static final String KEY_REPATH_AT = ModUtils.KeyWraps("follow_repath_at");
    /** Earliest game time of the next start after a path request found no way to the target. */
    private static final String KEY_RETRY_AT = ModUtils.KeyWraps("follow_retry_at");
    /** Ticks between path refreshes while following. */
    private static final long REPATH_TICKS = 10L;
    /**
     * A failed path request at tick 500 stores 520, and the start check refuses every start until
     * then.
     */
    private static final long RETRY_TICKS = 20L;

    private final double speed;

    public FollowBehavior(double speed) {
        // The brain starts this only while the memory f_26372_ holds a value, and the 200 given as
        // duration ends any run after 200 ticks even if the continue check still passes.
        super(Map.of(MemoryModuleType.f_26372_, MemoryStatus.VALUE_PRESENT), 200);
        this.speed = speed;
    }

    /** Riding, switching equipment, using an item or a ranged lease all leave the mob alone. */
    private boolean busy(Mob mob) {
        return mob.m_20159_() || mob.m_20160_() || mob.m_6117_()
                || EquipmentActionLock.isSwitching(mob) || RangedCombatHelper.isActive(mob);
    }

    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        // The claim is tried only after every other check passes, so a start refused for any other
        // reason never takes FOLLOW.
        if (busy(mob) || ActionArbiter.isBlockedByOther(mob, ActionArbiter.Driver.FOLLOW)) return false;
        if (!RangedCombatHelper.hasValidTarget(mob)) return false;
        LivingEntity target = mob.m_5448_();
        // A mob that can already hit or shoot its target stays with vanilla melee or the ranged
        // behaviours, and a mob whose navigation is running is already being moved.
        if (MountedMovement.canMelee(mob, target) || RangedCombatHelper.canEngageTarget(mob)) return false;
        if (!mob.m_21573_().m_26571_()) return false;
        if (level.m_46467_() < mob.getPersistentData().m_128454_(KEY_RETRY_AT)) return false;
        return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.FOLLOW);
    }

    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        // Mirrors the start check, except that it does not test for idle navigation or the retry
        // time. The run's own path keeps navigation busy, so testing it here would end every run.
        // Losing the claim, to another driver or to the tick's own release, ends the run.
        return ActionArbiter.owns(mob, ActionArbiter.Driver.FOLLOW) && !busy(mob)
                && RangedCombatHelper.hasValidTarget(mob)
                && !MountedMovement.canMelee(mob, mob.m_5448_())
                && !RangedCombatHelper.canEngageTarget(mob);
    }

    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        // Paths at once on the first tick.
        mob.getPersistentData().m_128356_(KEY_REPATH_AT, gameTime);
    }

    @Override
    protected void m_6725_(ServerLevel level, Mob mob, long gameTime) {
        // While another driver holds the claim nothing is touched, not even the look target.
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.FOLLOW)) return;
        LivingEntity target = mob.m_5448_();
        if (target == null) return;
        // Faces the target on every tick, between path refreshes too, with 30 as both turn limits.
        mob.m_21563_().m_24960_(target, 30f, 30f);
        // Refreshes the path every REPATH_TICKS, so the route follows a moving target.
        if (gameTime < mob.getPersistentData().m_128454_(KEY_REPATH_AT)) return;
        // The deferral check comes first, so a deferred request is retried whatever this returned.
        boolean moving = mob.m_21573_().m_5624_(target, this.speed);
        if (PathShareManager.wasDeferred(mob)) {
            // A path request deferred by PathShareManager is retried two ticks later.
            mob.getPersistentData().m_128356_(KEY_REPATH_AT, gameTime + 2L);
        } else if (moving) {
            // A path was found, so a request at tick 100 schedules the next one at 110.
            mob.getPersistentData().m_128356_(KEY_REPATH_AT, gameTime + REPATH_TICKS);
        } else {
            // No way to the target: the claim is given up, which ends the run on the next check,
            // and the next start waits RETRY_TICKS.
            mob.getPersistentData().m_128356_(KEY_RETRY_AT, gameTime + RETRY_TICKS);
            mob.m_21573_().m_26573_();
            ActionArbiter.release(mob, ActionArbiter.Driver.FOLLOW);
        }
    }

    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        // Removed so that no stale refresh time stays in the mob's saved data; the next start sets
        // it again.
        mob.getPersistentData().m_128473_(KEY_REPATH_AT);
        // Navigation is halted only while FOLLOW is still owned, so a driver that took over keeps
        // its path; the claim is released either way.
        if (ActionArbiter.owns(mob, ActionArbiter.Driver.FOLLOW)) {
            mob.m_21573_().m_26573_();
        }
        ActionArbiter.release(mob, ActionArbiter.Driver.FOLLOW);
    }
}
