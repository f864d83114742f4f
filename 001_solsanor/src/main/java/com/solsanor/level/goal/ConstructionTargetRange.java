/*
 * Lets zombies that may place blocks target things far above or below them while keeping the
 * horizontal limit at the configured range. enabled gates everything on the mob being a Zombie,
 * two entity-state checks, a staged place_block feature and a game rule. contains and
 * verticalReach allow up to 256 vertically. canAcquireVisible scales the range by the target's
 * visibility value and then requires line of sight.
 */
package com.solsanor.level.goal;

import com.solsanor.level.goal.brains.StageGatedBehavior;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.HitResult;

public final class ConstructionTargetRange {
    public static final int VERTICAL_REACH = 256;

    private ConstructionTargetRange() {
    }

    public static boolean enabled(Mob mob) {
        return mob instanceof Zombie && !mob.m_20159_() && !mob.m_20160_()
                && StageGatedBehavior.stage("place_block", "place_block_enable")
                && mob.m_9236_().m_46469_().m_46207_(GameRules.f_46132_);
    }

    public static double verticalReach(Mob mob, double configuredRange) {
        // Never lowers the range: when enabled, 40 becomes 256, while 300 stays 300.
        return enabled(mob) ? Math.max(VERTICAL_REACH, configuredRange) : configuredRange;
    }

    public static boolean contains(Mob mob, LivingEntity target, double configuredRange) {
        // The plain squared-distance test runs first, so targets within ordinary range pass
        // without the enabled checks.
        if (mob.m_20280_(target) <= configuredRange * configuredRange) return true;
        // A range of zero or less turns the widened test off.
        if (!enabled(mob) || configuredRange <= 0.0) return false;
        double horizontal = (target.m_20185_() - mob.m_20185_()) * (target.m_20185_() - mob.m_20185_())
                + (target.m_20189_() - mob.m_20189_()) * (target.m_20189_() - mob.m_20189_());
        // Only height may go past the configured range; with range 40, a target 30 away
        // horizontally and 100 above passes the first two tests. The level's m_151570_ on the
        // block above the target must be false, and its m_46805_ on the target's block must be
        // true.
        return horizontal <= configuredRange * configuredRange
                && Math.abs(target.m_20186_() - mob.m_20186_()) <= Math.max(VERTICAL_REACH, configuredRange)
                && !mob.m_9236_().m_151570_(target.m_20183_().m_7494_())
                && mob.m_9236_().m_46805_(target.m_20183_());
    }

    public static boolean canAcquireVisible(Mob mob, LivingEntity target, double configuredRange) {
        // Both the full range and the height limit are multiplied by visibilityRange and floored
        // at 2.0, so a tiny factor still leaves a 2-block reach.
        double visibilityRange = target.m_20968_(mob);
        if (!contains(mob, target, Math.max(2.0, configuredRange * visibilityRange))
                || Math.abs(target.m_20186_() - mob.m_20186_())
                > Math.max(2.0, verticalReach(mob, configuredRange) * visibilityRange)) {
            return false;
        }
        // Within 128 blocks between the two m_146892_ positions, or when widening is off, the
        // mob's m_21574_ check decides. Farther away, a collider-only ray that ignores fluids must
        // reach the target without hitting a block.
        if (mob.m_146892_().m_82557_(target.m_146892_()) <= 128.0 * 128.0 || !enabled(mob)) {
            return mob.m_21574_().m_148306_(target);
        }
        return mob.m_9236_().m_45547_(new ClipContext(mob.m_146892_(), target.m_146892_(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob)).m_6662_() == HitResult.Type.MISS;
    }
}
