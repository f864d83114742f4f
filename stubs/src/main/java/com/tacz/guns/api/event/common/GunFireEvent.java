// Stand-in for the TACZ mod's GunFireEvent (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Posted when a shooter fires a gun; cancelling stops the shot. */
@Cancelable
public class GunFireEvent extends Event {
    private final LivingEntity shooter;
    private final ItemStack gunItemStack;

    public GunFireEvent(LivingEntity shooter, ItemStack gunItemStack) {
        this.shooter = shooter;
        this.gunItemStack = gunItemStack;
    }

    public LivingEntity getShooter() { return shooter; }

    public ItemStack getGunItemStack() { return gunItemStack; }
}
