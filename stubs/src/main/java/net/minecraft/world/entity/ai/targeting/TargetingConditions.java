// Stand-in for Minecraft's TargetingConditions (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions m_148352_() { return new TargetingConditions(true); }


    public TargetingConditions m_26883_(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions m_148355_() {
        this.checkLineOfSight = false;
        return this;
    }

    public TargetingConditions m_26888_(Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    /** Whether the looker (null for none) may pick the target under these conditions. */
    public boolean test(LivingEntity looker, LivingEntity target) {
        if (looker == target || !target.m_6084_() || target.m_5833_()) return false;
        if (selector != null && !selector.test(target)) return false;
        // Minecraft's combat check with no looker also fails on peaceful difficulty.
        if (looker == null) return !isCombat || !target.isInvulnerable();
        // Minecraft also asks the looker's canAttack and canAttackType here.
        if (isCombat && (target.isInvulnerable() || looker.m_7307_(target))) return false;
        if (range > 0.0) {
            double max = Math.max(range * target.m_20968_(looker), 2.0);
            if (looker.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_()) > max * max) return false;
        }
        return !checkLineOfSight || !(looker instanceof Mob mob) || mob.m_21574_().m_148306_(target);
    }
}
