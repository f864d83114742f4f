// Stand-in for Minecraft's Tiers (host engine, not rebuilt): the tool tiers of the vanilla tool items, weakest first (in the order of the project's tool pools).
package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

public enum Tiers implements Tier {
    /**
     * Minecraft orders gold after diamond, with its own fixed numbers, not these formulas.
     */
    WOOD, GOLD, STONE, IRON, DIAMOND, NETHERITE;

    /** Values grow with the tier's rank; tools of a higher tier last longer, dig faster and hit harder. */
    @Override public int m_6609_() { return 60 + 400 * ordinal(); }
    @Override public float m_6624_() { return 2.0F + 2.0F * ordinal(); }
    @Override public float m_6631_() { return ordinal(); }
    @Override public int m_6604_() { return Math.min(ordinal(), 4); }
    @Override public int m_6601_() { return 5 + 3 * ordinal(); }
    @Override public Ingredient m_6282_() { return Ingredient.m_43929_(); }
}
