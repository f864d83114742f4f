// Stand-in for Minecraft's FoodData (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.food;

public class FoodData {
}
