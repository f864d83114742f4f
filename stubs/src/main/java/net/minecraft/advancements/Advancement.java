// Stand-in for Minecraft's Advancement (host engine, not rebuilt): only the members this project calls.
package net.minecraft.advancements;

public class Advancement {
}
