/*
 * Immutable pair of a position and a BlockKind, produced by PathFinder from Structure cells.
 */
package com.solsanor.utils;

import com.solsanor.utils.type.BlockKind;

import net.minecraft.core.BlockPos;

/**
 * One cell of a building step: where it is and whether it must end up air or a block. The empty
 * packet marks a finished step.
 */
public class BlockPacket {
    public static final BlockPacket EMPTY = new BlockPacket(null, null);

    public final BlockPos blockPos;
    public final BlockKind blockKind;

    public BlockPacket(BlockPos blockPos, BlockKind blockKind) {
        this.blockPos = blockPos;
        this.blockKind = blockKind;
    }

    public boolean isEmpty() {
        // Only the position is tested, so any packet with a null blockPos counts as empty,
        // whatever its kind.
        return blockPos == null;
    }
}
