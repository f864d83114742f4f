// Stand-in for Minecraft's ClipContext (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level;

public class ClipContext {
    public static class Block {
    }
    public static class Fluid {
    }
}
