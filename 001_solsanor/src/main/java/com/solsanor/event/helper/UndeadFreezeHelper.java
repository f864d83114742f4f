/*
 * Offers two static entity checks: one compares an entity's mob type with a single MobType
 * constant, the other resets a positive counter to zero.
 */
package com.solsanor.event.helper;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;

public final class UndeadFreezeHelper {

    private UndeadFreezeHelper() {}

    public static boolean isUndead(Entity entity) {
        return entity instanceof LivingEntity livingEntity && livingEntity.m_6336_() == MobType.f_21641_;
    }

    public static void clearFrozen(LivingEntity entity) {
        // The call stops early for a null entity, a null level, or when the level's f_46443_ flag
        // is set.
        if (entity == null || entity.m_9236_() == null || entity.m_9236_().f_46443_) return;
        if (entity.m_146888_() > 0) {
            entity.m_146917_(0);
        }
    }
}
