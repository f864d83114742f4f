// Stand-in for Minecraft's WeightedEntry (host engine, not rebuilt): only the members this project calls.
package net.minecraft.util.random;

public class WeightedEntry {
    public static class Wrapper<T> {
    }
}
