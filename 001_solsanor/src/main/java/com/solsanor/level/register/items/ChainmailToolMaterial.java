/*
 * Singleton tool tier whose overrides each return a fixed constant, with a repair ingredient built
 * from Items.f_42416_ when the instance is created.
 */
package com.solsanor.level.register.items;

import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

public final class ChainmailToolMaterial implements Tier {

    /**
     * The private constructor makes this the only instance, so every caller shares one tier
     * object.
     */
    public static final ChainmailToolMaterial INSTANCE = new ChainmailToolMaterial();

    private static final int USES = 210;
    private static final float SPEED = 5.5F;
    private static final float ATTACK_DAMAGE_BONUS = 1.5F;
    private static final int MINING_LEVEL = 2;
    private static final int ENCHANTMENT_VALUE = 11;

    private final Ingredient repairIngredient = Ingredient.m_43929_(Items.f_42416_);

    private ChainmailToolMaterial() { }

    @Override public int m_6609_() { return USES; }
    @Override public float m_6624_() { return SPEED; }
    @Override public float m_6631_() { return ATTACK_DAMAGE_BONUS; }
    @Override @Deprecated @SuppressWarnings("deprecation")
    public int m_6604_() { return MINING_LEVEL; }
    @Override public int m_6601_() { return ENCHANTMENT_VALUE; }
    @Override public Ingredient m_6282_() { return repairIngredient; }
}
