// Stand-in for Minecraft's EnchantmentHelper (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item.enchantment;

public class EnchantmentHelper {
}
