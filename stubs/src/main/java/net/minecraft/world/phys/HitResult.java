// Stand-in for Minecraft's HitResult (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.phys;

public class HitResult {
    public static class Type {
    }
}
