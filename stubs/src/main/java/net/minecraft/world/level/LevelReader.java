// Stand-in for Minecraft's LevelReader (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    DimensionType m_6042_();

    Holder<Biome> m_204166_(BlockPos pos);

    /** The first free height above the column's highest counted block. */
    int m_6924_(Heightmap.Types type, int x, int z);

    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    int m_45517_(LightLayer layer, BlockPos pos);

    /** True when no block above the position blocks the sky. */
    default boolean m_45527_(BlockPos pos) {
        // Decided by the heightmap here; the game checks that the sky light at the position is at
        // full strength.
        return pos.m_123342_() >= m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_());
    }

    default boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }

    default boolean m_46805_(BlockPos pos) { return !m_151570_(pos); }
}
