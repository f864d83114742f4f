// Stand-in for Minecraft's Enchantment (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    public static class Rarity {
    }
}
