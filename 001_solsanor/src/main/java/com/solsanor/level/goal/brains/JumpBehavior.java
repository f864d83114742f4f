/*
 * Makes a grounded mob hop. It first checks for a dodge away from TNT or projectiles about to hit
 * it. If there is none, it checks for a hop toward its target over a low obstacle or across a gap.
 * The start check computes the launch vector into an instance field and the start step applies it,
 * so the two must run in that order with nothing in between. The behavior never continues, so each
 * jump lasts one tick before the stop step releases the lock. A per-mob timestamp in persistent
 * data spaces jumps at least 40 ticks apart.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.config.ConfigData;
import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.register.entity.item.entity.ThrownTNTEntity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class JumpBehavior extends Behavior<Mob> {
    private static final String NEXT_JUMP = "JumpBehaviorNextTick";
    /**
     * Holds the launch vector between the start check and the start step; it is reset at the top
     * of each check and in the stop step.
     */
    private Vec3 impulse = Vec3.f_82478_;

    /**
     * No memory requirements and a one-tick run.
     */
    public JumpBehavior() {
        super(Map.of(), 1);
    }

    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        this.impulse = Vec3.f_82478_;
        if (!ConfigData.isDayEnable("enable") || !ConfigData.isModeEnable("goal_enable") || !ConfigData.isDayEnable("jump") || !ConfigData.isModeEnable("jump_enable")
                || !mob.m_20096_() || mob.m_20159_() || mob.m_20069_()
                || mob.m_6117_() || EquipmentActionLock.isSwitching(mob)
                || RangedCombatHelper.isActive(mob) || AirborneTracker.isAirborne(mob)
                || ActionArbiter.isBlockedByOther(mob, ActionArbiter.Driver.JUMP)) {
            return false;
        }

        // A missing key reads as 0, which makes remaining negative and lets the jump happen; a gap
        // above 40 ticks is also treated as stale and allowed.
        long remaining = mob.getPersistentData().m_128454_(NEXT_JUMP) - level.m_46467_();
        if (remaining > 0L && remaining <= 40L) {
            return false;
        }
        this.impulse = this.escapeImpulse(level, mob);
        // The reference comparison works because escapeImpulse returns the same constant instance
        // when it finds nothing.
        if (this.impulse == Vec3.f_82478_ && RangedCombatHelper.hasValidTarget(mob)) {
            LivingEntity target = mob.m_5448_();
            // Example: a mob 0.6 wide next to a target 0.6 wide blocks the hop at squared distance
            // 1.2² + 0.6 = 2.04 or less, so it does not hop when already in melee reach.
            double combatRange = mob.m_20205_() * 2.0;
            if (mob.m_20280_(target) <= combatRange * combatRange + target.m_20205_()) return false;
            Vec3 direction = target.m_20182_().m_82546_(mob.m_20182_()).m_82542_(1.0, 0.0, 1.0);
            direction = direction.m_82541_();
            // A squared length below 0.5 means the flattened direction was zero because the target
            // is straight above or below; a target beyond 10 blocks is also ignored.
            if (direction.m_82556_() < 0.5 || mob.m_20280_(target) > 100.0) return false;
            // Probes the space 0.8 blocks ahead to decide between climbing and gap-jumping.
            AABB ahead = mob.m_20191_().m_82383_(direction.m_82490_(0.8));
            // If something blocks the way ahead and a landing 1.35 blocks on and 1.05 higher is
            // safe, the mob hops up onto it.
            if (!level.m_45756_(mob, ahead) && safeHop(level, mob, direction, 1.35, 1.05)) {
                this.impulse = direction.m_82490_(0.24).m_82520_(0.0, 0.42, 0.0);
            } else if (level.m_45756_(mob, ahead) && !supported(level, ahead) && safeHop(level, mob, direction, 1.8, 0.05)) {
                this.impulse = direction.m_82490_(0.30).m_82520_(0.0, 0.42, 0.0);
            }
        }
        return impulse.m_82556_() > 0 && ActionArbiter.tryClaim(mob, ActionArbiter.Driver.JUMP);
    }

    /**
     * 逃离操作
     */
    private Vec3 escapeImpulse(ServerLevel level, Mob mob) {
        // Dodges only TNT within 4 blocks that is alive and whose m_32100_ value is 1 to 20, and
        // checks TNT before projectiles.
        for(ThrownTNTEntity tnt : level.m_45976_(ThrownTNTEntity.class, mob.m_20191_().m_82400_(4.0))) {
            if (!tnt.m_6084_() || tnt.m_32100_() <= 0 || tnt.m_32100_() > 20) continue;
            Vec3 away = mob.m_20182_().m_82546_(tnt.m_20182_()).m_82542_(1.0, 0.0, 1.0).m_82541_();
            if (away.m_82556_() > 0.5 && safeHop(level, mob, away, 1.8, 0.05)) {
                return away.m_82490_(0.32).m_82520_(0.0, 0.42, 0.0);
            }
        }
        for(Projectile projectile : level.m_45976_(Projectile.class, mob.m_20191_().m_82400_(5.0))) {
            // Ignores the mob's own projectiles, dead ones, and ones whose owner is an ally or of
            // the same entity type.
            if (projectile.m_19749_() == mob || !projectile.m_6084_() || projectile.m_19749_() != null && (mob.m_7307_(projectile.m_19749_()) || projectile.m_19749_().m_6095_() == mob.m_6095_())) continue;
            Vec3 velocity = projectile.m_20184_();
            // Skips projectiles slower than 0.2 blocks per tick.
            if (velocity.m_82556_() < 0.04) continue;
            // Projects the projectile 6 ticks ahead and dodges only if that path crosses the mob's
            // box widened by 0.15.
            Vec3 end = projectile.m_20182_().m_82549_(velocity.m_82490_(6.0));
            if (mob.m_20191_().m_82400_(0.15).m_82371_(projectile.m_20182_(), end).isEmpty()) continue;
            // Perpendicular to the projectile's horizontal velocity; a straight-down shot has no
            // side direction and is skipped.
            Vec3 side = new Vec3(-velocity.f_82481_, 0.0, velocity.f_82479_).m_82541_();
            if (side.m_82556_() < 0.5) continue;
            for(int sign : new int[]{1, -1}) {
                Vec3 direction = side.m_82490_(sign);
                if (safeHop(level, mob, direction, 1.8, 0.05)) {
                    return direction.m_82490_(0.32).m_82520_(0.0, 0.42, 0.0);
                }
            }
        }
        return Vec3.f_82478_;
    }

    /**
     * The box is supported if any block collision exists in a thin slab 0.15 below its bottom,
     * inset 0.05 on each side.
     */
    private static boolean supported(ServerLevel level, AABB box) {
        AABB feet = new AABB(box.f_82288_ + 0.05, box.f_82289_ - 0.15, box.f_82290_ + 0.05, box.f_82291_ - 0.05, box.f_82289_, box.f_82293_ - 0.05);
        return level.m_186434_(null, feet).iterator().hasNext();
    }

    /**
     * A hop is accepted only if the landing box is free, has floor under it and has no fluid at
     * its bottom center. There must also be headroom above the mob, and the raised path swept
     * toward the landing must be clear.
     */
    private static boolean safeHop(ServerLevel level, Mob mob, Vec3 direction, double jumpLength, double rise) {
        AABB body = mob.m_20191_().m_82406_(0.01);
        AABB landing = body.m_82383_(direction.m_82490_(jumpLength)).m_82386_(0.0, rise, 0.0);
        if (!level.m_45756_(mob, landing) || !supported(level, landing) || !level.m_6425_(BlockPos.m_274561_(landing.m_82399_().f_82479_, landing.f_82289_, landing.m_82399_().f_82481_)).m_76178_()) {
            return false;
        } else {
            return level.m_45756_(mob, body.m_82363_(0.0, 1.1, 0.0))
                    && level.m_45756_(mob, body.m_82386_(0.0, 1.05, 0.0).m_82369_(direction.m_82490_(jumpLength)));
        }
    }

    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        // Always false, so each run lasts one tick and goes straight to the stop step.
        return false;
    }

    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        // Claims the lock again and does nothing if the claim fails or no vector was found.
        if (!ActionArbiter.tryClaim(mob, ActionArbiter.Driver.JUMP) || impulse.m_82556_() == 0.0) return;
        mob.m_6862_(false);
        // Sets the velocity to the impulse, so existing motion is dropped.
        mob.m_20256_(impulse);
        mob.f_19812_ = true;
        AirborneTracker.tryMark(mob);
        // The next hop is allowed at least 40 ticks after this start.
        mob.getPersistentData().m_128356_(NEXT_JUMP, gameTime + 40L);
    }

    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        ActionArbiter.release(mob, ActionArbiter.Driver.JUMP);
        mob.m_6862_(false);
        // Cleared so a stale vector cannot be applied by a later start.
        impulse = Vec3.f_82478_;
    }
}
