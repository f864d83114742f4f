// Stand-in for Minecraft's SectionPos (host engine, not rebuilt): only the members this project calls.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

/** A 16x16x16 section, in section coordinates (block coordinate >> 4). */
public class SectionPos extends Vec3i {
    public SectionPos(int x, int y, int z) { super(x, y, z); }

    public static SectionPos m_123199_(BlockPos pos) { return new SectionPos(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4); }

    /** Position inside the section packed into a short: x in bits 8-11, z in 4-7, y in 0-3. */
    public static short m_123218_(BlockPos pos) {
        return (short) (((pos.m_123341_() & 15) << 8) | ((pos.m_123343_() & 15) << 4) | (pos.m_123342_() & 15));
    }

    public int m_123170_() { return m_123341_(); }
    public int m_123234_() { return m_123342_(); }
    public int m_123222_() { return m_123343_(); }

    public ChunkPos m_123251_() { return new ChunkPos(m_123341_(), m_123343_()); }

    /** Lowest corner block of the section. */
    public BlockPos m_123249_() { return new BlockPos(m_123341_() << 4, m_123342_() << 4, m_123343_() << 4); }

    /** Block position of a packed in-section short. */
    public BlockPos m_123245_(short packed) { return m_123249_().m_7918_((packed >> 8) & 15, packed & 15, (packed >> 4) & 15); }
}
