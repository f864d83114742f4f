/*
 * Holds a facing and one of three shared offset tables, chosen by change from a Height.
 * getBlockPos turns a 1-based index into a world position, and getNextBlockKind says what that
 * cell must be.
 */
package com.solsanor.utils.type;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The cells a two-block-tall mob needs to take one step from its feet position: the floor it will
 * stand on first, then the air its body moves through, from the bottom up. Offsets are
 * {dx along the direction, dy}, numbered from 1.
 */
public class Structure {
    private static final int[][] LEVEL = {{1, -1}, {1, 0}, {1, 1}};
    /**
     * Example with feet at y 64: UP needs a floor one ahead at y 64, air one ahead at y 65 and 66,
     * and air at y 66 straight above the feet.
     */
    private static final int[][] UP = {{1, 0}, {1, 1}, {1, 2}, {0, 2}};
    private static final int[][] DOWN = {{1, -2}, {1, -1}, {1, 0}, {1, 1}};

    private final Direction direction;
    private final int[][] cells;

    private Structure(Direction direction, int[][] cells) {
        this.direction = direction;
        this.cells = cells;
    }

    public static Structure change(Direction direction, Height height) {
        return new Structure(direction, switch (height) {
            case UP -> UP;
            case DOWN -> DOWN;
            case NONE -> LEVEL;
        });
    }

    public int getTotalBlockNum() {
        return cells.length;
    }

    /** The i-th cell (1-based) for a mob whose feet are at origin. */
    public BlockPos getBlockPos(int i, BlockPos origin) {
        // i must be from 1 to getTotalBlockNum(); 0 or anything beyond throws
        // ArrayIndexOutOfBoundsException.
        int[] cell = cells[i - 1];
        return origin.m_5484_(direction, cell[0]).m_6630_(cell[1]);
    }

    /** The floor cell is the only block; every cell above it must be air. */
    public BlockKind getNextBlockKind(int i) {
        return i == 1 ? BlockKind.BLOCK : BlockKind.AIR;
    }
}
