// Stand-in for Minecraft's Heightmap (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public static class Types {
    }
}
