// Stand-in for Minecraft's Enchantments (host engine, not rebuilt): the vanilla enchantments the project names.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.registries.ForgeRegistries;

public class Enchantments {
    public static final Enchantment f_44984_ = add("efficiency", Enchantment.Rarity.COMMON, EnchantmentCategory.DIGGER, 5, "MAINHAND");

    /** The helmet enchantment that lets the wearer dig at full speed under water (read by EnchantmentHelper). */
    static final Enchantment WATER_WORKER = add("aqua_affinity", Enchantment.Rarity.RARE, EnchantmentCategory.ARMOR, 1, "HEAD");

    static {
        // named by id alone in the project's code
        add("loyalty", Enchantment.Rarity.UNCOMMON, EnchantmentCategory.TRIDENT, 3, "MAINHAND");
    }

    /** Loads this class, which registers the vanilla enchantments. */
    static void init() { }

    /**
     * Aqua affinity is made with the ARMOR category, so any armor piece fits it, while Minecraft
     * takes only helmets.
     */
    private static Enchantment add(String name, Enchantment.Rarity rarity, EnchantmentCategory category, int maxLevel, String slot) {
        Enchantment enchantment = new Enchantment(rarity, category, new EquipmentSlot[] {EquipmentSlot.valueOf(slot)}) {
            @Override public int m_6586_() { return maxLevel; }
        };
        ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation("minecraft", name), enchantment);
        return enchantment;
    }
}
