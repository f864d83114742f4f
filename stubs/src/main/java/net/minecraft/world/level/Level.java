// Stand-in for Minecraft's Level (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level;

public class Level {
    public static class ExplosionInteraction {
    }
}
