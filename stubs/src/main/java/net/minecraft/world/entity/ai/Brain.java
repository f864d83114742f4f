// Stand-in for Minecraft's Brain (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai;

public class Brain<T> {
    public static class Provider<T> {
    }
}
