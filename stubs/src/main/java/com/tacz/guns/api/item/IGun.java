// Stand-in for the TACZ mod's IGun (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.item;

import com.tacz.guns.api.item.gun.FireMode;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** An item that is a gun; the gun's state lives in its stack. */
public interface IGun {
    static IGun getIGunOrNull(ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof IGun gun ? gun : null;
    }

    static boolean mainHandHoldGun(LivingEntity entity) { return entity.m_21205_().m_41720_() instanceof IGun; }

    ResourceLocation getGunId(ItemStack stack);
    void setGunId(ItemStack stack, ResourceLocation id);
    ResourceLocation getGunDisplayId(ItemStack stack);
    FireMode getFireMode(ItemStack stack);
    void setFireMode(ItemStack stack, FireMode mode);
    int getCurrentAmmoCount(ItemStack stack);
    void setCurrentAmmoCount(ItemStack stack, int count);
    boolean hasBulletInBarrel(ItemStack stack);
    void setBulletInBarrel(ItemStack stack, boolean bullet);
    int getDummyAmmoAmount(ItemStack stack);
    int getMaxDummyAmmoAmount(ItemStack stack);
    boolean useInventoryAmmo(ItemStack stack);
    boolean hasInventoryAmmo(LivingEntity shooter, ItemStack stack, boolean needCheckAmmo);
    boolean isOverheatLocked(ItemStack stack);
}
