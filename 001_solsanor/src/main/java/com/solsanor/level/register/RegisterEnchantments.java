/*
 * Registers the single GUN_PROTECT armour enchantment, built by its supplier only when the
 * deferred register fires.
 */
package com.solsanor.level.register;

import com.solsanor.level.register.enchantments.GunProtectEnchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class RegisterEnchantments {
    public static final DeferredRegister<Enchantment> ENCHANTMENTS = DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "solsanor");

    /**
     * Rare, in the armour category, and applicable in the four armour slots only; items held in
     * either hand are not among its slots.
     */
    public static final RegistryObject<Enchantment> GUN_PROTECT = ENCHANTMENTS.register("gun_protect",
            () -> new GunProtectEnchantment(Enchantment.Rarity.RARE, EnchantmentCategory.ARMOR,
                    new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}));
}
