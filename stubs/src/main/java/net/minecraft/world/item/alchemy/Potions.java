// Stand-in for Minecraft's Potions (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item.alchemy;

public class Potions {
}
