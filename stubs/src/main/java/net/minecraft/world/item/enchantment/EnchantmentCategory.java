// Stand-in for Minecraft's EnchantmentCategory (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item.enchantment;

public class EnchantmentCategory {
}
