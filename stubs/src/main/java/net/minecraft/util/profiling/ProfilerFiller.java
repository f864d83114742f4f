// Stand-in for Minecraft's ProfilerFiller (host engine, not rebuilt): only the members this project calls.
package net.minecraft.util.profiling;

public class ProfilerFiller {
}
