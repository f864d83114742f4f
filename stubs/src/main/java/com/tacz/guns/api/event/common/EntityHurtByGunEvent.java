// Stand-in for the TACZ mod's EntityHurtByGunEvent (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Posted when a gun's bullet hurts an entity. */
public class EntityHurtByGunEvent extends Event {
    private final Entity bullet;
    private final Entity hurtEntity;
    private final LivingEntity attacker;
    protected float baseAmount;

    protected EntityHurtByGunEvent(Entity bullet, Entity hurtEntity, LivingEntity attacker, float baseAmount) {
        this.bullet = bullet;
        this.hurtEntity = hurtEntity;
        this.attacker = attacker;
        this.baseAmount = baseAmount;
    }

    public Entity getBullet() { return bullet; }
    public Entity getHurtEntity() { return hurtEntity; }
    public LivingEntity getAttacker() { return attacker; }
    public float getBaseAmount() { return baseAmount; }

    /** Posted before the damage is dealt; listeners may change the amount or cancel. */
    @Cancelable
    public static class Pre extends EntityHurtByGunEvent {
        public Pre(Entity bullet, Entity hurtEntity, LivingEntity attacker, float baseAmount) {
            super(bullet, hurtEntity, attacker, baseAmount);
        }

        public void setBaseAmount(float baseAmount) { this.baseAmount = baseAmount; }
    }
}
