// Stand-in for Minecraft's SimpleWeightedRandomList (host engine, not rebuilt): only the members this project calls.
package net.minecraft.util.random;

public class SimpleWeightedRandomList<T> {
    public static class Builder<T> {
    }
}
