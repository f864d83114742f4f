// Stand-in for Minecraft's ChunkSource (host engine, not rebuilt): hands out a level's chunks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/** Every chunk counts as loaded: the level makes one (all air) the first time it is asked for. */
public class ChunkSource {
    protected final Level level;

    public ChunkSource(Level level) {
        this.level = level;
    }

    public LevelChunk m_7131_(int chunkX, int chunkZ) { return level.m_6325_(chunkX, chunkZ); }

    /**
     * The load flag is ignored here, while Minecraft gives null for an unloaded chunk when load is
     * false.
     */
    public LevelChunk m_62227_(int chunkX, int chunkZ, boolean load) { return m_7131_(chunkX, chunkZ); }

    public LevelChunk m_7587_(int chunkX, int chunkZ, ChunkStatus status, boolean load) { return m_7131_(chunkX, chunkZ); }
}
