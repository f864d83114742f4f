// Stand-in for Minecraft's Registry (host engine, not rebuilt): only the members this project calls.
package net.minecraft.core;

public class Registry<T> {
}
