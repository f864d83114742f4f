// Stand-in for Minecraft's RandomSource (host engine, not rebuilt): only the members this project calls.
package net.minecraft.util;

public class RandomSource {
}
