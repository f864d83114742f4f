// Stand-in for Minecraft's LevelAccessor (host engine, not rebuilt): reads plus the writes and services a level offers.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    RandomSource m_213780_();

    MinecraftServer m_7654_();

    DifficultyInstance m_6436_(BlockPos pos);
}
