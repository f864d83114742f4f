/*
 * Singleton tool tier whose overrides each return a fixed constant, repaired with an ingredient
 * built from Items.f_151052_, the same item CopperArmorMaterial uses.
 */
package com.solsanor.level.register.items;

import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

public final class CopperToolMaterial implements Tier {

    /**
     * The private constructor makes this the only instance, so every caller shares one tier
     * object.
     */
    public static final CopperToolMaterial INSTANCE = new CopperToolMaterial();

    private static final int USES = 190;
    private static final float SPEED = 5.0F;
    private static final float ATTACK_DAMAGE_BONUS = 1.0F;
    private static final int MINING_LEVEL = 1;
    private static final int ENCHANTMENT_VALUE = 13;

    private final Ingredient repairIngredient = Ingredient.m_43929_(Items.f_151052_);

    private CopperToolMaterial() { }

    @Override public int m_6609_() { return USES; }
    @Override public float m_6624_() { return SPEED; }
    @Override public float m_6631_() { return ATTACK_DAMAGE_BONUS; }
    @Override @Deprecated @SuppressWarnings("deprecation")
    public int m_6604_() { return MINING_LEVEL; }
    @Override public int m_6601_() { return ENCHANTMENT_VALUE; }
    @Override public Ingredient m_6282_() { return repairIngredient; }
}
