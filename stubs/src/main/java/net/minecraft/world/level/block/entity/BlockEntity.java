// Stand-in for Minecraft's BlockEntity (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    protected final BlockPos worldPosition;
    private BlockState blockState;

    /**
     * Takes no block entity type here, unlike Minecraft's constructor, which takes one first.
     */
    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.m_7949_();
        this.blockState = state;
    }

    public BlockPos getBlockPos() { return worldPosition; }

}
