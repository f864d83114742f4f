/*
 * Singleton armor material: per-slot numbers come from two EnumMaps filled once at class load, and
 * every other override returns a fixed value, including the "solsanor:copper" name string and 0F
 * for both float overrides.
 */
package com.solsanor.level.register.items;

import java.util.EnumMap;

import net.minecraft.Util;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

public final class CopperArmorMaterial implements ArmorMaterial {

    public static final CopperArmorMaterial INSTANCE = new CopperArmorMaterial();

    /**
     * Base values are multiplied by DURABILITY_MULTIPLIER in m_266425_. Each slot that is queried
     * needs an entry here, since get returns null for an absent key and unboxing that null throws.
     */
    private static final EnumMap<ArmorItem.Type, Integer> DURABILITY_BASE = Util.m_137469_(new EnumMap<>(ArmorItem.Type.class), map -> {
        map.put(ArmorItem.Type.HELMET, 11);
        map.put(ArmorItem.Type.CHESTPLATE, 16);
        map.put(ArmorItem.Type.LEGGINGS, 15);
        map.put(ArmorItem.Type.BOOTS, 13);
    });

    private static final EnumMap<ArmorItem.Type, Integer> DEFENSE = Util.m_137469_(new EnumMap<>(ArmorItem.Type.class), map -> {
        map.put(ArmorItem.Type.HELMET, 2);
        map.put(ArmorItem.Type.CHESTPLATE, 4);
        map.put(ArmorItem.Type.LEGGINGS, 3);
        map.put(ArmorItem.Type.BOOTS, 1);
    });

    private static final int DURABILITY_MULTIPLIER = 11;
    private static final int ENCHANTMENT_VALUE = 8;
    private static final SoundEvent EQUIP_SOUND = SoundEvents.f_11677_;

    private final Ingredient repairIngredient = Ingredient.m_43929_(Items.f_151052_);

    private CopperArmorMaterial() { }

    /**
     * Durability is base times 11: helmet 11*11=121, chestplate 176, leggings 165, boots 143.
     */
    @Override public int m_266425_(ArmorItem.Type type) { return DURABILITY_BASE.get(type) * DURABILITY_MULTIPLIER; }
    /**
     * Defense is read straight from DEFENSE, so the four slots sum to 2+4+3+1=10.
     */
    @Override public int m_7366_(ArmorItem.Type type) { return DEFENSE.get(type); }
    @Override public int m_6646_() { return ENCHANTMENT_VALUE; }
    @Override public SoundEvent m_7344_() { return EQUIP_SOUND; }
    @Override public Ingredient m_6230_() { return repairIngredient; }
    @Override public String m_6082_() { return "solsanor:copper"; }
    @Override public float m_6651_() { return 0F; }
    @Override public float m_6649_() { return 0F; }
}
