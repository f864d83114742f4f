/*
 * Applies many block changes for a meteor shape directly to loaded chunks and defers client
 * notification. setBlock checks a position, writes through the chunk, runs neighbour shape updates
 * and records the position under its section. close queues each recorded block through m_8450_ and
 * notifies PathShareManager once per section. Use one instance per batch and close it, for example
 * with try-with-resources, because recorded changes stay only in the map until then.
 */
package com.solsanor.level.register.entity;

import com.solsanor.level.goal.PathShareManager;

import it.unimi.dsi.fastutil.shorts.ShortOpenHashSet;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Batched block writer for meteor blast shapes. Blocks are written straight into loaded chunks and
 * the changed positions are collected per section; client updates are sent when the batch is closed.
 */
public final class MeteorChunkBatch implements AutoCloseable {

    private final ServerLevel level;
    /**
     * LinkedHashMap keeps sections in first-write order for close, and the per-section short set
     * drops repeated writes to the same block.
     */
    private final Map<SectionPos, ShortOpenHashSet> changed = new LinkedHashMap<>();
    /**
     * One-chunk cache for consecutive writes in the same column; close clears it.
     */
    private LevelChunk cachedChunk;
    private int writes;

    public MeteorChunkBatch(ServerLevel level) {
        this.level = level;
    }

    private LevelChunk loadedChunk(BlockPos pos) {
        // Chunk coordinates come from an arithmetic shift by 4, so block x = -1 maps to chunk -1.
        // A null lookup is cached as null, so the next call fetches again.
        if (cachedChunk != null
                && cachedChunk.m_7697_().f_45578_ == pos.m_123341_() >> 4
                && cachedChunk.m_7697_().f_45579_ == pos.m_123343_() >> 4) {
            return cachedChunk;
        }
        cachedChunk = level.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return cachedChunk;
    }

    private boolean shapeNeighboursLoaded(BlockPos pos) {
        // Covers every chunk within two blocks of pos; at x = 15 it spans chunks 0 and 1, because
        // the subtraction binds before the shift.
        int minChunkX = pos.m_123341_() - 2 >> 4;
        int maxChunkX = pos.m_123341_() + 2 >> 4;
        int minChunkZ = pos.m_123343_() - 2 >> 4;
        int maxChunkZ = pos.m_123343_() + 2 >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                if (level.m_7726_().m_7131_(chunkX, chunkZ) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean setBlock(BlockPos mutablePos, BlockState state) {
        // An immutable copy lets callers reuse a mutable cursor, and the copy is what goes into
        // the section key.
        BlockPos pos = mutablePos.m_7949_();
        if (level.m_151570_(pos)
                || !level.m_6857_().m_61937_(pos)
                || level.m_46659_()) {
            return false;
        }

        LevelChunk chunk = loadedChunk(pos);
        if (chunk == null || !shapeNeighboursLoaded(pos)) {
            return false;
        }

        BlockState old = chunk.m_8055_(pos);
        // Identical states, blocks with a block entity and blocks with negative m_60800_ hardness
        // are left unchanged.
        if (old == state
                || old.m_155947_()
                || old.m_60800_(level, pos) < 0.0F) {
            return false;
        }

        if (level.captureBlockSnapshots) {
            // While block snapshots are captured, the write goes through the level with flag 2
            // instead; it is then neither recorded for close nor counted in writes.
            return level.m_7731_(pos, state, 2);
        }

        BlockState previous = chunk.m_6978_(pos, state, false);
        // A null from the chunk write means nothing was placed, so nothing is recorded.
        if (previous == null) {
            return false;
        }
        int flags = 2;
        int updateLimit = 511;
        // Neighbour shape updates for the replaced and the new state.
        previous.m_60762_(level, pos, flags, updateLimit);
        state.m_60705_(level, pos, flags, updateLimit);
        state.m_60762_(level, pos, flags, updateLimit);
        // Reads the state back from the chunk after the shape updates and passes that state to the
        // change hooks.
        BlockState actual = chunk.m_8055_(pos);
        level.m_6559_(pos, previous, actual);
        actual.onBlockStateChange(level, pos, previous);
        changed.computeIfAbsent(SectionPos.m_123199_(pos), ignored -> new ShortOpenHashSet())
                .add(SectionPos.m_123218_(pos));
        writes++;
        return true;
    }

    public int writes() {
        return writes;
    }

    public int changedSections() {
        return changed.size();
    }

    @Override
    public void close() {
        for (Map.Entry<SectionPos, ShortOpenHashSet> entry : changed.entrySet()) {
            SectionPos section = entry.getKey();
            // PathShareManager is told once per changed section, before that section's blocks are
            // queued.
            PathShareManager.onBlockChanged(level, section.m_123249_());
            for (short packed : entry.getValue()) {
                BlockPos pos = section.m_123245_(packed);
                // Queue the changed block for sending to clients.
                level.m_7726_().m_8450_(pos);
            }
        }
        changed.clear();
        cachedChunk = null;
    }
}
