// Stand-in for Minecraft's ChunkAccess (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.chunk;

public class ChunkAccess {
}
