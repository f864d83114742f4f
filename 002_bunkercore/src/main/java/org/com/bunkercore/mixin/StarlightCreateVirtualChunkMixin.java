/*
 * Hooks the end of Create's VirtualChunk constructor and passes the finished chunk to
 * StarlightVirtualChunkCompatibility.initialize; @Pseudo lets the mixin load even though the
 * target class is not on the compile classpath.
 */
package org.com.bunkercore.mixin;

import net.minecraft.world.level.chunk.ChunkAccess;

import org.com.bunkercore.compat.StarlightVirtualChunkCompatibility;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 让 Create 虚拟区块参与 Starlight 的光照流程。
 */
@Pseudo
@Mixin(targets = "com.simibubi.create.foundation.virtualWorld.VirtualChunk", remap = false)
public abstract class StarlightCreateVirtualChunkMixin {
    /**
     * 在虚拟区块构造完成后初始化它的 Starlight 光照状态。
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void bunkercore$lightStorage(CallbackInfo callback) {
        // The cast goes through Object because the mixin class is not declared as a ChunkAccess;
        // at runtime this is the VirtualChunk instance.
        StarlightVirtualChunkCompatibility.initialize((ChunkAccess) (Object) this);
    }
}
