// Stand-in for Minecraft's ProfilerFiller (host engine, not rebuilt): named only as a parameter type here; nothing is measured.
package net.minecraft.util.profiling;

/**
 * Empty, unlike the game's push/pop profiler.
 */
public interface ProfilerFiller {
}
