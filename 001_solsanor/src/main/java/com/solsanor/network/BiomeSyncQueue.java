package com.solsanor.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.network.protocol.game.ClientboundChunksBiomesPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Queue for biome palette sync. {@link #enqueue(ServerLevel, ChunkPos)} marks
 * a chunk dirty. At the end of each level tick, {@link #flush(ServerLevel)}
 * pulls up to a budget of dirty chunks and sends ClientboundChunksBiomesPacket
 * to their watchers.
 */
@Mod.EventBusSubscriber(modid = "solsanor")
public final class BiomeSyncQueue {

    /**
     * Caps how many dirty chunks are taken per level per tick. Chunks dropped because they are
     * unloaded still count, and the rest wait for later ticks.
     */
    private static final int MAX_CHUNKS_PER_TICK_PER_LEVEL = 16;

    // State is needed only while a level is loaded. Unloaded levels drop their
    // pending sync work and their keys.
    private static final Map<ServerLevel, Set<Long>> DIRTY = new WeakHashMap<>();

    private BiomeSyncQueue() {
    }

    /**
     * Chunks are stored by their m_45588_ long, so a chunk enqueued twice before a flush is sent
     * once. LinkedHashSet keeps first-enqueued chunks first.
     */
    public static void enqueue(ServerLevel level, ChunkPos pos) {
        DIRTY.computeIfAbsent(level, ignored -> new LinkedHashSet<>())
                .add(pos.m_45588_());
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        // Flushes once per tick, in the END phase, and only for server levels.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        flush(level);
    }

    public static void flush(ServerLevel level) {
        Set<Long> dirty = DIRTY.get(level);
        if (dirty == null) return;

        // Chunks are looked up again at flush time; chunks that are no longer
        // loaded are dropped from the queue without being sent.
        Map<ServerPlayer, List<LevelChunk>> byPlayer = new HashMap<>();
        Iterator<Long> it = dirty.iterator();
        int consumed = 0;
        while (consumed < MAX_CHUNKS_PER_TICK_PER_LEVEL && it.hasNext()) {
            long key = it.next();
            // Removed before the lookup, so a chunk that is unloaded or has no watchers is
            // dropped, not retried.
            it.remove();
            consumed++;
            ChunkPos pos = new ChunkPos(key);
            LevelChunk chunk = level.m_7726_().m_7131_(pos.f_45578_, pos.f_45579_);
            if (chunk == null) continue;
            java.util.List<ServerPlayer> players = level.m_7726_().f_8325_.m_183262_(pos, false);
            for (ServerPlayer p : players) {
                byPlayer.computeIfAbsent(p, ignored -> new ArrayList<>()).add(chunk);
            }
        }
        // An emptied set is removed so levels with no pending work keep no entry.
        if (dirty.isEmpty()) DIRTY.remove(level);
        // Each player gets one packet holding all of their chunks from this batch.
        byPlayer.forEach((player, chunks) ->
                player.f_8906_.m_9829_(ClientboundChunksBiomesPacket.m_274415_(chunks)));
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        DIRTY.remove(event.getLevel());
    }
}
