// Stand-in for Minecraft's ResourceLocation (host engine, not rebuilt): only the members this project calls.
package net.minecraft.resources;

public class ResourceLocation {
}
