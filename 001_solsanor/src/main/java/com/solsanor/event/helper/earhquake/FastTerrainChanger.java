package com.solsanor.event.helper.earhquake;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FastTerrainChanger {

    private FastTerrainChanger() {}

    // Shifts the top blocks of a column up or down by dy (at most 2) without destroying them
    public static void displaceColumnDirect(ServerLevel level, int x, int z, int surfaceY, int dy) {
        // Only dy of -2, -1, 1 or 2 is handled; 0 would change nothing and larger shifts are
        // refused outright.
        if (dy == 0 || Math.abs(dy) > 2) return;
        
        // Safety 1: Chunk Loaded Requirement
        BlockPos topPos = new BlockPos(x, surfaceY, z);
        if (!level.m_46805_(topPos)) return;

        int depth = 5;
        // The span covers both the source layers and their destinations. For example, with
        // surfaceY 64 and dy 2 it is 60..66, and with dy -2 it is 58..64.
        int minY = surfaceY - depth + 1 + Math.min(0, dy);
        int maxY = surfaceY + Math.max(0, dy);
        // maxY must stay strictly below m_151558_(). Otherwise nothing is written at all.
        if (minY < level.m_141937_() || maxY >= level.m_151558_()) return;

        // Safety 2: Capture terrain state and enforce strict water barriers
        Map<BlockPos, BlockState> original = new LinkedHashMap<>();
        // Every block in the span is checked before any write, so an abort leaves the column
        // untouched.
        for (int i = minY; i <= maxY; i++) {
            BlockPos pos = new BlockPos(x, i, z);
            BlockState state = level.m_8055_(pos);
            
            // Safety 3: Abort on block entities, fluids or unbreakable blocks
            if (state.m_155947_() || !state.m_60819_().m_76178_() || state.m_60800_(level, pos) < 0) {
                return;
            }
            original.put(pos, state);
        }
        
        // Safety 4: Abort if the surface block is air
        if (original.get(new BlockPos(x, surfaceY, z)).m_60795_()) {
            return;
        }

        Map<BlockPos, BlockState> changes = new LinkedHashMap<>();
        
        // Safety 5: Move the original states of the top `depth` layers by dy (preserves ores and trees)
        for (int i = 0; i < depth; i++) {
            // Reads come from the snapshot, not the level, so overlapping source and destination
            // positions never pick up an already moved block. Blocks at the destination that were
            // not among the moved layers are overwritten.
            changes.put(new BlockPos(x, surfaceY - i + dy, z), original.get(new BlockPos(x, surfaceY - i, z)));
        }

        if (dy > 0) {
            // Fill the gap left below the raised column
            for (int i = 0; i < dy; i++) {
                // These gap positions never overlap the moved layers, so the fill is not
                // overwritten. The fill block is chosen by whether y is below 0.
                int y = surfaceY - depth + 1 + i;
                changes.put(new BlockPos(x, y, z), y < 0 ? Blocks.f_152550_.m_49966_() : Blocks.f_50069_.m_49966_());
            }
        } else {
            // Clear the space left above the lowered column
            for (int i = 0; i < -dy; i++) {
                changes.put(new BlockPos(x, surfaceY - i, z), Blocks.f_50016_.m_49966_());
            }
        }

        // Flag 2: notify clients only, no neighbor updates; only write blocks that actually change
        for (Map.Entry<BlockPos, BlockState> entry : changes.entrySet()) {
            // Writes follow the insertion order of the map: moved layers first, then the fill or
            // the cleared cells.
            if (!level.m_8055_(entry.getKey()).equals(entry.getValue())) {
                level.m_7731_(entry.getKey(), entry.getValue(), 2);
            }
        }
    }
}
