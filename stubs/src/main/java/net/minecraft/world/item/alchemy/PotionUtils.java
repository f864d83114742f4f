// Stand-in for Minecraft's PotionUtils (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item.alchemy;

public class PotionUtils {
}
