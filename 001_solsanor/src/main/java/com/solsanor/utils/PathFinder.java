/*
 * Keeps the cells of one step in hash under keys 1 to n, with index as a cursor. Callers must call
 * start before getBlock and next. After the step completes, or after stop, getBlock stays empty
 * and next does nothing until the next start. Whether a cell is done is never checked here:
 * allDone receives the whole map and decides.
 */
package com.solsanor.utils;

import com.solsanor.utils.type.Height;
import com.solsanor.utils.type.Structure;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Walks the cells of one building step. getBlock gives the current cell; next moves on, going round
 * again while some cell is unfinished. Once every cell is done the step's start moves to its end
 * (reported to onStartChanged) and getBlock gives the empty packet.
 */
public class PathFinder {
    private final BiConsumer<BlockPos, BlockPos> onStartChanged;
    private final Predicate<Map<Integer, BlockPacket>> allDone;
    private final Map<Integer, BlockPacket> hash = new LinkedHashMap<>();
    private BlockPos from;
    private BlockPos to;
    private int index;

    public PathFinder(BiConsumer<BlockPos, BlockPos> onStartChanged, Predicate<Map<Integer, BlockPacket>> allDone) {
        this.onStartChanged = onStartChanged;
        this.allDone = allDone;
    }

    /** Plans the step from one feet position to a horizontally adjacent one, at most a block up or down. */
    public void start(BlockPos from, BlockPos to) {
        this.from = from;
        this.to = to;
        hash.clear();
        int dx = to.m_123341_() - from.m_123341_();
        int dz = to.m_123343_() - from.m_123343_();
        int dy = to.m_123342_() - from.m_123342_();
        Direction direction = null;
        // Only a direction whose m_122429_ and m_122431_ equal the signs of dx and dz is kept. A
        // diagonal or zero move matches none, so hash stays empty and getBlock gives the empty
        // packet.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (d.m_122429_() == Integer.signum(dx) && d.m_122431_() == Integer.signum(dz)) direction = d;
        }
        if (direction == null) return;
        // Example: dy 1 picks UP with four cells, and dy 0 picks NONE with three cells.
        Structure structure = Structure.change(direction, dy > 0 ? Height.UP : dy < 0 ? Height.DOWN : Height.NONE);
        for (int i = 1; i <= structure.getTotalBlockNum(); i++) {
            hash.put(i, new BlockPacket(structure.getBlockPos(i, from), structure.getNextBlockKind(i)));
        }
        index = 1;
    }

    public BlockPacket getBlock() {
        return hash.getOrDefault(index, BlockPacket.EMPTY);
    }

    public void next() {
        if (hash.isEmpty()) return;
        index++;
        // With three cells, index runs 1, 2, 3, and the next call makes it 4, past the size, so
        // allDone is tested.
        if (index <= hash.size()) return;
        if (allDone.test(hash)) {
            hash.clear();
            onStartChanged.accept(from, to);
        } else {
            index = 1;
        }
    }

    public void stop() {
        hash.clear();
    }
}
