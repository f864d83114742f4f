/*
 * Implements a thrown splash potion that applies its effects to living entities within 4 blocks.
 * Zombies are spared the two effects matched by isZombieDebuff. On impact, m_6532_ handles the
 * entity or block hit and emits a game event. Then, on the server only, it filters out water and
 * lingering potions, applies the effects through applyZombieFriendlySplash, plays a splash level
 * event and removes itself.
 */
package com.solsanor.level.register.entity.item.entity;

import com.solsanor.level.register.RegisterEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class ZombieFriendlySplashPotion extends ThrownPotion {

    public ZombieFriendlySplashPotion(EntityType<? extends ZombieFriendlySplashPotion> type, Level world) {
        super(type, world);
    }

    public ZombieFriendlySplashPotion(Level world, LivingEntity livingEntity) {
        super(RegisterEntity.ZOMBIE_SPLASH_POTION.get(), world);
        // The thrower becomes the owner, used as the effect source in the splash.
        this.m_5602_(livingEntity);
    }

    public static boolean isZombieDebuff(MobEffect effect) {
        return effect == MobEffects.f_19613_ || effect == MobEffects.f_19610_;
    }

    @Override
    protected void m_6532_(HitResult result) {
        HitResult.Type type = result.m_6662_();
        if (type == HitResult.Type.ENTITY) {
            // Entity and block hits each emit a game event at the impact point before the
            // server-side effect handling.
            this.m_5790_((EntityHitResult) result);
            this.m_9236_().m_214171_(GameEvent.f_157778_, result.m_82450_(), GameEvent.Context.m_223719_(this, null));
        } else if (type == HitResult.Type.BLOCK) {
            this.m_8060_((BlockHitResult) result);
            BlockPos blockpos = ((BlockHitResult) result).m_82425_();
            this.m_9236_().m_220407_(GameEvent.f_157778_, blockpos, GameEvent.Context.m_223719_(this, this.m_9236_().m_8055_(blockpos)));
        }

        if (!this.m_9236_().f_46443_) {
            ItemStack itemstack = this.m_7846_();
            Potion potion = PotionUtils.m_43579_(itemstack);
            List<MobEffectInstance> list = PotionUtils.m_43547_(itemstack);
            // Plain water with no extra effects applies nothing here.
            boolean isPlainWater = potion == Potions.f_43599_ && list.isEmpty();
            Entity directTarget = type == HitResult.Type.ENTITY ? ((EntityHitResult) result).m_82443_() : null;
            boolean isLingering = itemstack.m_150930_(Items.f_42739_);
            // Lingering potions and effect-free potions reach only the level event and removal
            // below.
            if (!isPlainWater && !isLingering && !list.isEmpty()) {
                applyZombieFriendlySplash(list, directTarget);
            }

            // The level event id depends on whether the potion has instant effects.
            int eventId = potion.m_43491_() ? 2007 : 2002;
            this.m_9236_().m_46796_(eventId, this.m_20183_(), PotionUtils.m_43575_(itemstack));
            this.m_146870_();
        }
    }

    private void applyZombieFriendlySplash(List<MobEffectInstance> effectList, @Nullable Entity entity) {
        // The box is grown by 4 horizontally and 2 vertically, then the 4-block distance check
        // below trims it to a sphere-like range.
        AABB aabb = this.m_20191_().m_82377_(4.0D, 2.0D, 4.0D);
        List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, aabb);
        if (!list.isEmpty()) {
            Entity source = this.m_19749_();

            for(LivingEntity livingentity : list) {
                if (livingentity.m_6084_()) {
                    double distSqr = this.m_20280_(livingentity);
                    if (!(distSqr >= 16.0D)) {
                        // The directly hit entity gets full strength. Others scale linearly with
                        // distance: at 2 blocks, proximity is 1 − 2/4 = 0.5.
                        double proximity = livingentity == entity ? 1.0D : 1.0D - Math.sqrt(distSqr) / 4.0D;

                        for(MobEffectInstance instance : effectList) {
                            // zombies are spared the effects listed in isZombieDebuff
                            if (livingentity instanceof Zombie && isZombieDebuff(instance.m_19544_())) {
                                continue;
                            }
                            MobEffect effect = instance.m_19544_();

                            if (effect.m_8093_()) {
                                // Instant effects apply once, with their strength scaled by
                                // proximity.
                                effect.m_19461_(this, source, livingentity, instance.m_19564_(), proximity);
                            } else {
                                // Durations are scaled by proximity and rounded: 600 ticks at 0.5
                                // gives (int)(300 + 0.5) = 300.
                                int duration = instance.m_267696_((seconds) -> (int)(proximity * seconds + 0.5D));
                                MobEffectInstance scaled = new MobEffectInstance(effect, duration, instance.m_19564_(), instance.m_19571_(), instance.m_19572_());
                                // The m_267633_(20) check on the scaled instance decides whether
                                // it is applied, so very short leftovers can be dropped.
                                if (!scaled.m_267633_(20)) {
                                    livingentity.m_147207_(scaled, source);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
