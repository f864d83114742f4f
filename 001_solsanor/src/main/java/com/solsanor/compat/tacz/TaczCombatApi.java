/*
 * Calls the TACZ gun API directly to answer combat questions about a mob's held stack: whether it
 * is a gun or ammo, what their ids are, whether the shooter is busy, and whether it can still
 * fire. TaczCombatCompat reaches these methods only after checking that TACZ is loaded.
 */
package com.solsanor.compat.tacz;

import com.solsanor.level.goal.brains.TaczGunAttackBehavior;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.AbstractGunItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.item.ItemStack;

final class TaczCombatApi {
    private TaczCombatApi() {
    }

    static boolean isGun(ItemStack stack) {
        return IGun.getIGunOrNull(stack) != null;
    }

    /**
     * Returns null for any stack that is not a TACZ gun.
     */
    static ResourceLocation gunId(ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        return gun == null ? null : gun.getGunId(stack);
    }

    /**
     * A mob counts as busy while its draw cooldown is still positive, while it is reloading, or
     * while it is bolting.
     */
    static boolean actionBusy(Mob mob) {
        IGunOperator operator = IGunOperator.fromLivingEntity(mob);
        return operator.getSynDrawCoolDown() > 0 || operator.getDataHolder().reloadStateType.isReloading() || operator.getDataHolder().isBolting;
    }

    /**
     * Returns null for a non-gun; otherwise snapshots the gun id, the loaded round count, whether
     * a round is chambered and the operator's needCheckAmmo flag.
     */
    static TaczCombatCompat.GunState state(Mob mob, ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) return null;
        return new TaczCombatCompat.GunState(gun.getGunId(stack), gun.getCurrentAmmoCount(stack), gun.hasBulletInBarrel(stack), IGunOperator.fromLivingEntity(mob).needCheckAmmo());
    }

    /**
     * Guns that do not draw from inventory ammo are usable if the magazine is not empty, a round
     * is chambered, or the item is an AbstractGunItem for which canReload returns true; other guns
     * defer to hasInventoryAmmo.
     */
    static boolean hasAmmo(Mob mob, ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) return false;
        if (!gun.useInventoryAmmo(stack)) {
            return gun.getCurrentAmmoCount(stack) > 0 || gun.hasBulletInBarrel(stack) || stack.m_41720_() instanceof AbstractGunItem item && item.canReload(mob, stack);
        }
        return gun.hasInventoryAmmo(mob, stack, true);
    }

    static boolean isAmmo(ItemStack stack) {
        return stack.m_41720_() instanceof IAmmo;
    }

    static ResourceLocation ammoId(ItemStack stack) {
        return stack.m_41720_() instanceof IAmmo ammo ? ammo.getAmmoId(stack) : null;
    }

    static Behavior<Mob> attackBehavior() {
        return new TaczGunAttackBehavior();
    }
}
