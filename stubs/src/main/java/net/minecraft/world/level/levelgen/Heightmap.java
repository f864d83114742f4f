// Stand-in for Minecraft's Heightmap (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Heights are read from the chunk's block map each time, so there is nothing to keep in step. */
public class Heightmap {
    private final ChunkAccess chunk;
    private final Types type;

    public Heightmap(ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
    }

    /** Reports whether the block at (x, y, z) is now the top of its column for this type. */
    public boolean m_64249_(int x, int y, int z, BlockState state) {
        // Nothing is stored or changed here, unlike Minecraft's update, which rewrites the
        // column's height and returns whether it changed; true here means only that the chunk
        // already reports y as the top.
        return type.counts(state) && chunk.m_5885_(type, x & 15, z & 15) == y;
    }

    public enum Types {
        WORLD_SURFACE(state -> !state.m_60795_()),
        OCEAN_FLOOR(BlockState::m_280555_),
        MOTION_BLOCKING(state -> state.m_280555_() || !state.m_60819_().m_76178_()),
        MOTION_BLOCKING_NO_LEAVES(state -> (state.m_280555_() || !state.m_60819_().m_76178_()) && !(state.m_60734_() instanceof LeavesBlock));

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        /** Whether a block of this state counts toward the height. */
        public boolean counts(BlockState state) { return counts.test(state); }
    }
}
