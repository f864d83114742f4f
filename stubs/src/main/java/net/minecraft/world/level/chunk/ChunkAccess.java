// Stand-in for Minecraft's ChunkAccess (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** A 16-wide column of sections spanning the height range it was made with. */
public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos pos;
    protected final LevelHeightAccessor heightAccessor;
    protected final LevelChunkSection[] sections;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private volatile boolean unsaved;

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor height) {
        this.pos = pos;
        this.heightAccessor = height;
        this.sections = new LevelChunkSection[(height.m_151558_() - height.m_141937_()) >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(null);
    }

    public ChunkPos m_7697_() { return pos; }

    @Override public int m_141937_() { return heightAccessor.m_141937_(); }
    @Override public int m_151558_() { return heightAccessor.m_151558_(); }

    public LevelChunkSection[] m_7103_() { return sections; }

    public LevelChunkSection m_183278_(int index) { return sections[index]; }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return stateAt(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /** Block state at world coordinates inside this chunk; air outside the height range. */
    public BlockState stateAt(int x, int y, int z) {
        if (y < m_141937_() || y >= m_151558_()) return net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
        return sections[m_151564_(y)].m_62982_(x & 15, y & 15, z & 15);
    }

    /** Writes the state; hands back the replaced one, or null when nothing changed. */
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) {
        int y = pos.m_123342_();
        if (y < m_141937_() || y >= m_151558_()) return null;
        // Only stores the state here, while Minecraft's chunk also updates heightmaps, light and
        // block entities and runs the blocks' remove and place hooks.
        BlockState previous = sections[m_151564_(y)].m_62991_(pos.m_123341_() & 15, y & 15, pos.m_123343_() & 15, state, false);
        if (previous == state) return null;
        unsaved = true;
        return previous;
    }

    /** Height of the highest block in the local column that the heightmap type counts, or one below the bottom. */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        // Scans the column on every call here, while Minecraft reads its stored heightmap; the map
        // from m_6005_ plays no part.
        for (int i = sections.length - 1; i >= 0; i--) {
            if (sections[i].isEmpty()) continue;
            for (int ly = 15; ly >= 0; ly--) {
                if (type.counts(sections[i].m_62982_(x & 15, ly, z & 15))) return m_141937_() + (i << 4) + ly;
            }
        }
        return m_141937_() - 1;
    }

    public Heightmap m_6005_(Heightmap.Types type) {
        synchronized (heightmaps) {
            return heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t));
        }
    }

    public void m_8092_(boolean unsaved) { this.unsaved = unsaved; }


    /** Biome of the 4x4x4 cell at the position, or null where none was set. */
    public Holder<Biome> biomeAt(BlockPos pos) {
        int y = pos.m_123342_();
        if (y < m_141937_() || y >= m_151558_()) return null;
        return sections[m_151564_(y)].biomeAt(pos.m_123341_() & 15, y & 15, pos.m_123343_() & 15);
    }
}
