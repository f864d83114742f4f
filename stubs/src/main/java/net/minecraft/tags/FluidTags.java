// Stand-in for Minecraft's FluidTags (host engine, not rebuilt): only the members this project calls.
package net.minecraft.tags;

public class FluidTags {
}
