/*
 * Declares one method taking section-local x, y, z coordinates and a block state.
 */
package org.com.bunkercore.compat;

import net.minecraft.world.level.block.state.BlockState;

public interface VirtualSectionLightStorage
{
    void bunkercore$storeLightBlock(int localX, int localY, int localZ, BlockState state);
}
