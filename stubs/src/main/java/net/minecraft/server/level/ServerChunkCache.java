// Stand-in for Minecraft's ServerChunkCache (host engine, not rebuilt): chunks, tickets and changed blocks of a server level.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    public final ChunkMap f_8325_;
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();
    private final List<Ticket<?>> tickets = new ArrayList<>();
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();

    public ServerChunkCache(ServerLevel level) {
        super(level);
        this.f_8325_ = new ChunkMap(level);
    }

    public ThreadedLevelLightEngine m_7827_() { return lightEngine; }

    /**
     * This stub only stores the ticket in a list, while Minecraft's cache hands it to its distance
     * manager, which keeps chunks around the position loaded.
     */
    public synchronized <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.add(new Ticket<>(type, pos, distance, value));
    }

    public synchronized <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.removeIf(t -> t.type() == type && t.pos().equals(pos) && t.distance() == distance
                && (t.value() == null ? value == null : t.value().equals(value)));
    }

    /** The tickets held now. */
    public synchronized List<Ticket<?>> tickets() { return new ArrayList<>(tickets); }

    /** Records a block change to send to watching players. */
    public synchronized void m_8450_(BlockPos pos) { changedBlocks.add(pos.m_7949_()); }


    public record Ticket<T>(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }
}
