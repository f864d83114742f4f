// Stand-in for Minecraft's Biome (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.biome;

public class Biome {
    public static class Precipitation {
    }
}
