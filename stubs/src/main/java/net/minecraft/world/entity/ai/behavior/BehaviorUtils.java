// Stand-in for Minecraft's BehaviorUtils (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class BehaviorUtils {
    private BehaviorUtils() { }

    /** Whether the target is within the mob's melee reach, the reach shortened by the given margin in blocks. */
    public static boolean m_22632_(Mob mob, LivingEntity target, int margin) {
        double reach = mob.m_20205_() * 2.0 - margin;
        double limit = reach * reach + target.m_20205_();
        return mob.m_20280_(target) <= limit;
    }
}
