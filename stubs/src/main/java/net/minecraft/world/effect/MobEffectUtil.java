// Stand-in for Minecraft's MobEffectUtil (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public final class MobEffectUtil {
    private MobEffectUtil() { }

    /** Whether the entity has an effect that speeds up digging. */
    public static boolean m_19584_(LivingEntity entity) { return entity.m_21023_(MobEffects.DIG_SPEED); }

    /** The amplifier of the entity's dig speed effect (0 when it has none). */
    public static int m_19586_(LivingEntity entity) {
        // Haste only; the game also counts conduit power and takes the higher amplifier.
        MobEffectInstance instance = entity.m_21124_(MobEffects.DIG_SPEED);
        return instance == null ? 0 : instance.m_19564_();
    }
}
