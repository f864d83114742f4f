// Stand-in for Minecraft's Ingredient (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item.crafting;

public class Ingredient {
}
