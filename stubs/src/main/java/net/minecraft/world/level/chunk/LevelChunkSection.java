// Stand-in for Minecraft's LevelChunkSection (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.chunk;

public class LevelChunkSection {
}
