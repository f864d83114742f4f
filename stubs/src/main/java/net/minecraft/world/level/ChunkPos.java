// Stand-in for Minecraft's ChunkPos (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level;

public class ChunkPos {
}
