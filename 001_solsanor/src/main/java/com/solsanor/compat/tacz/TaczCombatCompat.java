/*
 * Public entry point for TACZ features that can be called whether or not TACZ is installed. Each
 * query first checks available() and only then delegates to TaczCombatApi or TaczEquipmentApi,
 * returning false or null otherwise, so the TACZ-dependent classes are touched only when the mod
 * is loaded.
 */
package com.solsanor.compat.tacz;

import com.solsanor.config.ConfigData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

public final class TaczCombatCompat {
    private TaczCombatCompat() {
    }

    /**
     * Snapshot built by TaczCombatApi.state: the gun id, the rounds loaded, whether a round is
     * chambered, and whether the operator needs to check ammo.
     */
    public record GunState(ResourceLocation id, int loaded, boolean chambered, boolean checkAmmo) {
    }

    public static boolean available() {
        return ModList.get().isLoaded("tacz");
    }

    /**
     * Stricter than available(): it also requires the template config and the spawn_tacz_enable
     * mode to be on.
     */
    public static boolean enabled() {
        return available() && ConfigData.isTemplateEnabled() && ConfigData.isModeEnable("spawn_tacz_enable");
    }

    public static boolean isGun(ItemStack stack) {
        return available() && TaczCombatApi.isGun(stack);
    }

    public static ResourceLocation gunId(ItemStack stack) {
        return available() ? TaczCombatApi.gunId(stack) : null;
    }

    public static boolean actionBusy(Mob mob) {
        return available() && TaczCombatApi.actionBusy(mob);
    }

    public static GunState state(Mob mob, ItemStack stack) {
        return available() ? TaczCombatApi.state(mob, stack) : null;
    }

    public static boolean hasAmmo(Mob mob, ItemStack stack) {
        return available() && TaczCombatApi.hasAmmo(mob, stack);
    }

    public static boolean isAmmo(ItemStack stack) {
        return available() && TaczCombatApi.isAmmo(stack);
    }

    public static ResourceLocation ammoId(ItemStack stack) {
        return available() ? TaczCombatApi.ammoId(stack) : null;
    }

    public static void initializePassengerGun(Zombie owner, ItemStack stack, int reserve) {
        // Gated on enabled() rather than available(), so passenger guns get no reserve ammo when
        // TACZ spawning is off in config.
        if (enabled()) TaczEquipmentApi.initializePassengerGun(owner, stack, reserve);
    }

    public static Behavior<Mob> attackBehavior() {
        // Unlike the other methods this one has no fallback value, so callers must check
        // available() first.
        if (!available()) throw new IllegalStateException("TACZ attack behavior requested without TACZ");
        return TaczCombatApi.attackBehavior();
    }
}
