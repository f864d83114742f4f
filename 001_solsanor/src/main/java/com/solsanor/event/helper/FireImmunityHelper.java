/*
 * Gates zombie fire immunity on two config switches, matches a damage source against one tag and
 * four damage types, and resets an entity through m_20095_ and m_7311_(0); each method returns
 * false or does nothing on null input.
 */
package com.solsanor.event.helper;

import com.solsanor.config.ConfigData;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;

public final class FireImmunityHelper {
    private FireImmunityHelper() {
    }

    public static boolean isImmune(Entity entity) {
        // Non-zombies and entities whose m_9236_() is null or has f_46443_ set are rejected before
        // any config lookup; both the "immune_fire" mode and the "fire" day setting must be
        // enabled.
        if (entity == null || !(entity instanceof Zombie) || entity.m_9236_() == null || entity.m_9236_().f_46443_) {
            return false;
        }
        if (!ConfigData.isModeEnable("immune_fire")) return false;
        return ConfigData.isDayEnable("fire");
    }

    public static boolean isFireDamage(DamageSource source) {
        if (source == null) return false;
        return source.m_269533_(DamageTypeTags.f_268745_)
                || source.m_276093_(DamageTypes.f_268631_)
                || source.m_276093_(DamageTypes.f_268468_)
                || source.m_276093_(DamageTypes.f_268546_)
                || source.m_276093_(DamageTypes.f_268434_);
    }

    public static void extinguish(LivingEntity entity) {
        if (entity == null || entity.m_9236_().f_46443_) return;
        entity.m_20095_();
        entity.m_7311_(0);
    }
}
