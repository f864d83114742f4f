// Stand-in for Minecraft's ClientboundSectionBlocksUpdatePacket (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.shorts.ShortSet;
import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunkSection;

/** Changed block positions (packed in-section shorts) of one section, with the section holding their states. */
public class ClientboundSectionBlocksUpdatePacket implements Packet<Object> {
    private final SectionPos sectionPos;
    private final short[] positions;
    private final LevelChunkSection section;

    public ClientboundSectionBlocksUpdatePacket(SectionPos sectionPos, ShortSet positions, LevelChunkSection section) {
        this.sectionPos = sectionPos;
        this.positions = positions.toShortArray();
        // Keeps the live section; Minecraft copies each position's block state here, so later
        // edits don't show.
        this.section = section;
    }

    public SectionPos sectionPos() { return sectionPos; }
    public short[] positions() { return positions; }
    public LevelChunkSection section() { return section; }
}
