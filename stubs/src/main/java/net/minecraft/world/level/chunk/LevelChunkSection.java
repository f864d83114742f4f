// Stand-in for Minecraft's LevelChunkSection (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16x16 cube of block states (air where nothing was set) and 4x4x4 biome cells. */
public class LevelChunkSection {
    private BlockState[] states;
    private final PalettedContainer<Holder<Biome>> biomes = new PalettedContainer<>();

    public LevelChunkSection(Registry<Biome> biomeRegistry) {
    }

    public BlockState m_62982_(int x, int y, int z) {
        BlockState state = states == null ? null : states[index(x, y, z)];
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    public BlockState m_62986_(int x, int y, int z, BlockState state) {
        return m_62991_(x, y, z, state, true);
    }

    /** Stores the state and hands back the one it replaced; the lock flag has no meaning here. */
    public synchronized BlockState m_62991_(int x, int y, int z, BlockState state, boolean lock) {
        BlockState previous = m_62982_(x, y, z);
        // Any write, even of air, makes the section non-empty here, while Minecraft's section
        // counts non-air blocks and stays empty while that count is zero.
        if (states == null) states = new BlockState[4096];
        states[index(x, y, z)] = state;
        return previous;
    }

    /** Biome of the 4x4x4 cell holding the local position, or null where none was set. */
    public Holder<Biome> biomeAt(int x, int y, int z) { return biomes.get((x & 15) >> 2, (y & 15) >> 2, (z & 15) >> 2); }

    public PalettedContainerRO<Holder<Biome>> m_187996_() { return biomes; }

    /** True while nothing but air was ever stored. */
    public boolean isEmpty() { return states == null; }

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }
}
