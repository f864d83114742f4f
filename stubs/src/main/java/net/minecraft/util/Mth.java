// Stand-in for Minecraft's Mth (host engine, not rebuilt): only the members this project calls.
package net.minecraft.util;

public class Mth {
}
