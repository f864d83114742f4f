// Stand-in for Minecraft's LevelHeightAccessor (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
    int m_141937_();

    /** One above the highest block height. */
    int m_151558_();

    default boolean m_151570_(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }

    /** Index of the 16-high section holding block height y. */
    default int m_151564_(int y) { return (y >> 4) - (m_141937_() >> 4); }
}
