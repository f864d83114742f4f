// Stand-in for Minecraft's ClientboundChunksBiomesPacket (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;

/** The chunks whose biomes a client should refresh. */
public class ClientboundChunksBiomesPacket implements Packet<Object> {
    private final List<LevelChunk> chunks;

    /**
     * Keeps the chunks themselves; Minecraft copies each chunk's position and serialized biomes.
     */
    private ClientboundChunksBiomesPacket(List<LevelChunk> chunks) { this.chunks = List.copyOf(chunks); }

    public static ClientboundChunksBiomesPacket m_274415_(List<LevelChunk> chunks) { return new ClientboundChunksBiomesPacket(chunks); }

    public List<LevelChunk> chunks() { return chunks; }
}
