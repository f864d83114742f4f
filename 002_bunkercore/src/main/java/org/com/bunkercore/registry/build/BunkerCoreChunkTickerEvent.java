/*
 * Forge event carrying a level, a chunk and a random-tick speed. The chunk position is read from
 * the chunk once, at construction. Both helper checks return false when the level is null, even
 * though the constructor marks it as not null.
 */
package org.com.bunkercore.registry.build;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.eventbus.api.Event;

import org.jetbrains.annotations.NotNull;

public class BunkerCoreChunkTickerEvent extends Event {
    private final Level pLevel;
    private final ChunkPos pPos;
    private final LevelChunk pChunk;
    private final int pRandomTickSpeed;

    public BunkerCoreChunkTickerEvent(@NotNull Level pLevel, @NotNull LevelChunk pChunk, int pRandomTickSpeed) {
        this.pLevel = pLevel;
        this.pChunk = pChunk;
        // Cached so getPos and isChunkLoaded do not have to ask the chunk again.
        this.pPos = pChunk.m_7697_();
        this.pRandomTickSpeed = pRandomTickSpeed;
    }

    public Level getLevel() { return pLevel; }
    public ChunkPos getPos() { return pPos; }
    public LevelChunk getChunk() { return pChunk; }
    public int getRandomTickSpeed() { return pRandomTickSpeed; }
    
    public boolean isChunkLoaded() { return pLevel != null && pLevel.m_7232_(pPos.f_45578_, pPos.f_45579_); }
    public boolean isClientSide() { return pLevel != null && pLevel.f_46443_; }
}
