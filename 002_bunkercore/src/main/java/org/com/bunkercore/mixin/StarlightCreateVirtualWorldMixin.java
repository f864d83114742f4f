/*
 * Keeps the chunk sections of Create's VirtualRenderWorld in step with its blockStates map: each
 * successful setBlock is mirrored into the matching section, and before clear every non-air entry
 * is overwritten with air and rechecked by the light engine. Both paths write through
 * bunkercore$store, which finds the chunk with actuallyGetChunk and hands the section-local
 * position to VirtualSectionLightStorage.
 */
package org.com.bunkercore.mixin;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.com.bunkercore.compat.VirtualSectionLightStorage;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 把 Create 的本地方块存储同步到区块分段，使 Starlight 能读取。
 */
@Pseudo
@Mixin(targets = "com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld", remap = false)
public abstract class StarlightCreateVirtualWorldMixin {
    @Shadow @Final
    protected Map<BlockPos, BlockState> blockStates;

    @Shadow
    public abstract ChunkAccess actuallyGetChunk(int x, int z);

    @Inject(method = {"setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z",
            "m_6933_(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z"}, at = @At("RETURN"))
    private void bunkercore$mirrorLightPalette(
            BlockPos pos,
            BlockState state,
            int flags,
            int recursionLeft,
            CallbackInfoReturnable<Boolean> callback
    ) {
        // A false return means the block was not set, so nothing is mirrored.
        if (!callback.getReturnValueZ()) {
            return;
        }
        bunkercore$store(pos, state);
    }

    /**
     * 清空前用空气覆盖全部非空气的 Create 虚拟方块，并让光照引擎重新检查这些位置。
     */
    @Inject(method = "clear", at = @At("HEAD"))
    private void bunkercore$clearLightPalette(CallbackInfo callback) {
        LevelLightEngine lightEngine = ((Level) (Object) this).m_5518_();
        // Runs at the head of clear, while blockStates still lists every position that has to be
        // reset.
        for (Map.Entry<BlockPos, BlockState> entry : this.blockStates.entrySet()) {
            if (entry.getValue().m_60795_()) {
                continue;
            }
            bunkercore$store(entry.getKey(), Blocks.f_50016_.m_49966_());
            lightEngine.m_7174_(entry.getKey());
        }
    }

    private void bunkercore$store(BlockPos pos, BlockState state) {
        // The arithmetic shift floors to the chunk index and the mask gives the local offset; for
        // example x = -17 gives chunk -2 and local 15.
        ChunkAccess chunk = this.actuallyGetChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        // The y coordinate is turned into a section index of that chunk before the section is
        // fetched.
        LevelChunkSection section = chunk.m_183278_(chunk.m_151564_(pos.m_123342_()));
        ((VirtualSectionLightStorage) section).bunkercore$storeLightBlock(
                pos.m_123341_() & 15,
                pos.m_123342_() & 15,
                pos.m_123343_() & 15,
                state
        );
    }
}
