// Stand-in for Minecraft's ArmorMaterials (host engine, not rebuilt): the vanilla armor materials the project compares against or names armour of.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

public enum ArmorMaterials implements ArmorMaterial {
    // name, durability factor, defense per type (helmet, chestplate, leggings, boots), enchantability, toughness
    LEATHER("leather", 5, new int[] {1, 3, 2, 1}, 15, 0F),
    CHAIN("chainmail", 15, new int[] {2, 5, 4, 1}, 12, 0F),
    GOLD("gold", 7, new int[] {2, 5, 3, 1}, 25, 0F),
    IRON("iron", 15, new int[] {2, 6, 5, 2}, 9, 0F),
    DIAMOND("diamond", 33, new int[] {3, 8, 6, 3}, 10, 2F),
    NETHERITE("netherite", 37, new int[] {3, 8, 6, 3}, 15, 3F);

    private final String name;
    private final int durabilityFactor;
    private final int[] defense;
    private final int enchantability;
    private final float toughness;

    ArmorMaterials(String name, int durabilityFactor, int[] defense, int enchantability, float toughness) {
        this.name = name;
        this.durabilityFactor = durabilityFactor;
        this.defense = defense;
        this.enchantability = enchantability;
        this.toughness = toughness;
    }

    /**
     * Every piece gets 11 times the factor in this stub, but the game uses 13, 15 and 16 for
     * boots, leggings and chestplates.
     */
    @Override public int m_266425_(ArmorItem.Type type) { return 11 * durabilityFactor; }
    @Override public int m_7366_(ArmorItem.Type type) { return defense[type.ordinal()]; }
    @Override public int m_6646_() { return enchantability; }
    @Override public SoundEvent m_7344_() { return null; }
    @Override public Ingredient m_6230_() { return Ingredient.m_43929_(); }
    @Override public String m_6082_() { return name; }
    @Override public float m_6651_() { return toughness; }
    /**
     * This is zero for every material here, even netherite, which has knockback resistance in the
     * game.
     */
    @Override public float m_6649_() { return 0F; }
}
