// Stand-in for Minecraft's FoodProperties (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.food;

public class FoodProperties {
}
