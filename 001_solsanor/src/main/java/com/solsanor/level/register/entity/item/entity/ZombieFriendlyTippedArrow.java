/*
 * Arrow entity that keeps its own list of effect copies and, in the override below, applies each
 * one to the entity it hits. When that entity is a Zombie, it skips any effect that
 * ZombieFriendlySplashPotion.isZombieDebuff flags.
 */
package com.solsanor.level.register.entity.item.entity;

import com.solsanor.level.register.RegisterEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

/**
 * Tipped arrow whose stored effects skip zombie debuffs when the target is a zombie.
 */
public class ZombieFriendlyTippedArrow extends Arrow {

    /**
     * Filled only through addZombieEffect, so an arrow with no added effects applies nothing on a
     * hit.
     */
    private final List<MobEffectInstance> thrownEffects = new ArrayList<>();

    public ZombieFriendlyTippedArrow(EntityType<? extends ZombieFriendlyTippedArrow> type, Level level) {
        super(type, level);
    }

    public ZombieFriendlyTippedArrow(Level level, LivingEntity shooter) {
        super(RegisterEntity.ZOMBIE_TIPPED_ARROW.get(), level);
        m_5602_(shooter);
    }

    public void addZombieEffect(MobEffectInstance effect) {
        this.thrownEffects.add(new MobEffectInstance(effect));
    }

    @Override
    protected void m_7761_(LivingEntity target) {
        // Effects are applied only when the level's f_46443_ flag is false.
        if (this.m_9236_().f_46443_) {
            return;
        }
        for (MobEffectInstance effect : thrownEffects) {
            if (target instanceof Zombie && ZombieFriendlySplashPotion.isZombieDebuff(effect.m_19544_())) {
                continue;
            }
            // A fresh copy per target keeps the stored instance from being changed by the entity
            // that receives it.
            target.m_147207_(new MobEffectInstance(effect), this.m_150173_());
        }
    }
}
