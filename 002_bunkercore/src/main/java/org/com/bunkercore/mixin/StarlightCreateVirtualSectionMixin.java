/*
 * Adds VirtualSectionLightStorage to Create's VirtualChunkSection so that
 * StarlightCreateVirtualWorldMixin can write block states into the section storage Starlight
 * reads.
 */
package org.com.bunkercore.mixin;

import net.minecraft.core.Registry;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.com.bunkercore.compat.VirtualSectionLightStorage;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * 为 Create 虚拟区块分段暴露写入方块状态的入口，使 Starlight 能读取到这些方块。
 */
@Pseudo
@Mixin(targets = "com.simibubi.create.foundation.virtualWorld.VirtualChunkSection", remap = false)
public abstract class StarlightCreateVirtualSectionMixin extends LevelChunkSection implements VirtualSectionLightStorage {
    /**
     * Present only to satisfy the LevelChunkSection superclass constructor; mixin classes are
     * never instantiated themselves.
     */
    protected StarlightCreateVirtualSectionMixin(Registry<Biome> biomeRegistry) {
        super(biomeRegistry);
    }

    @Override
    public void bunkercore$storeLightBlock(int x, int y, int z, BlockState state) {
        // Calls the superclass method directly with false as the last argument; the caller passes
        // coordinates already masked to 0–15.
        super.m_62991_(x, y, z, state, false);
    }
}
