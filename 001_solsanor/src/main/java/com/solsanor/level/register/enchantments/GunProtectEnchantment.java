package com.solsanor.level.register.enchantments;

import com.solsanor.level.register.RegisterEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * Armour enchantment whose levels, summed over all worn armour pieces, grant i-frame ticks and a
 * damage reduction of 5% per level.
 */
public class GunProtectEnchantment extends Enchantment {

    /** Iframe ticks granted per total gun-prot level at the time of a hit. */
    public static final int IFRAMES_PER_LEVEL = 10;

    /** Fraction of incoming damage eliminated per total level. */
    public static final float DAMAGE_REDUCTION_PER_LEVEL = 0.05F;

    /** Maximum level of this enchantment. */
    public static final int MAX_LEVEL = 5;

    /**
     * Only these four slots are summed, so a held item never counts. Four pieces at level 5 give a
     * total of 20.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /**
     * Creates the gun-protect enchantment with the supplied rarity, target category, and slots.
     *
     * @param rarity     enchantment rarity used in table chances
     * @param category   armour enchantment category
     * @param slotTypes  equipment slots where the enchantment applies
     */
    public GunProtectEnchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slotTypes) {
        super(rarity, category, slotTypes);
    }

    /** Lowest level of this enchantment. */
    @Override
    public int m_44702_() {
        return 1;
    }

    /** Highest level of this enchantment. */
    @Override
    public int m_6586_() {
        return MAX_LEVEL;
    }

    /**
     * Sums equipped gun-prot levels on {@code victim}.
     *
     * @param victim entity wearing gun-prot armour
     * @return sum of gun-prot enchantment levels across armour slots
     */
    public static int totalLevelsOn(LivingEntity victim) {
        int total = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            // Each slot adds its own level, so the total can exceed MAX_LEVEL. Four pieces at
            // level 5 give 20.
            total += victim.m_6844_(slot).getEnchantmentLevel(RegisterEnchantments.GUN_PROTECT.get());
        }
        return total;
    }

    /**
     * Iframe ticks to grant for a given total gun-prot level count.
     *
     * @param totalLevels sum from {@link #totalLevelsOn}
     * @return iframe duration in server ticks
     */
    public static int iframeTicksFor(int totalLevels) {
        // Neither end is clamped: a total of 20 gives 200 ticks, and a negative total gives
        // negative ticks.
        return totalLevels * IFRAMES_PER_LEVEL;
    }

    /**
     * Fraction of damage removed ({@link #DAMAGE_REDUCTION_PER_LEVEL} per level, capped at 100%).
     *
     * @param totalLevels sum from {@link #totalLevelsOn}
     * @return reduction in {@code [0, 1]}
     */
    public static float damageReductionFor(int totalLevels) {
        // A negative total counts as 0. At 20 levels, 20 × 0.05 reaches 1.0, so a full set at
        // level 5 removes all damage, and the min keeps larger totals at 1.0.
        float reduction = Math.max(0, totalLevels) * DAMAGE_REDUCTION_PER_LEVEL;
        return Math.min(1.0F, reduction);
    }

    /**
     * Damage multiplier (1 minus reduction) for gun-prot absorption.
     *
     * @param totalLevels sum from {@link #totalLevelsOn}
     * @return multiplier in {@code [0, 1]}
     */
    public static float damageMultiplierFor(int totalLevels) {
        // Example: 3 levels give a reduction of 0.15 and a multiplier of 0.85.
        return 1.0F - damageReductionFor(totalLevels);
    }

    public boolean compatibleWith(Enchantment other) {
        return m_5975_(other);
    }
}
