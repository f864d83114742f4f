// Stand-in for Minecraft's Holder (host engine, not rebuilt): only the members this project calls.
package net.minecraft.core;

public interface Holder<T> {
    public static class Reference<T> {
    }
}
