// Stand-in for Minecraft's PathNavigationRegion (host engine, not rebuilt): the part of a level a path search reads.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Reads through to the level it was cut from, inside the two corners. */
public class PathNavigationRegion implements BlockGetter {
    private final Level level;
    private final BlockPos from;
    private final BlockPos to;

    public PathNavigationRegion(Level level, BlockPos from, BlockPos to) {
        this.level = level;
        this.from = from;
        this.to = to;
    }

    private boolean inside(BlockPos pos) {
        return pos.m_123341_() >= Math.min(from.m_123341_(), to.m_123341_()) && pos.m_123341_() <= Math.max(from.m_123341_(), to.m_123341_())
                && pos.m_123343_() >= Math.min(from.m_123343_(), to.m_123343_()) && pos.m_123343_() <= Math.max(from.m_123343_(), to.m_123343_());
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Clips to the exact block corners; the game's region spans the whole chunks holding them,
        // so blocks near the corners read differently.
        return inside(pos) ? level.m_8055_(pos) : net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return inside(pos) ? level.m_7702_(pos) : null; }

    @Override
    public int m_141937_() { return level.m_141937_(); }

    @Override
    public int m_151558_() { return level.m_151558_(); }
}
