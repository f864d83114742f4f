/*
 * Shadows three maps of Superb Warfare's BedrockModelReloadListener and empties them at entry to
 * its prepare step, before the original method body runs.
 */
package org.com.bunkercore.mixin;

import java.util.Map;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 在超级战争重新导入模型前清空三个索引字段。
 */
@Pseudo
@Mixin(targets = "com.atsuishio.superbwarfare.resource.model.BedrockModelReloadListener", remap = false)
public abstract class SuperbModelReloadCompatibilityMixin {
    /**
     * Wildcard types suffice because only clear() is called; the fields are final, so the maps are
     * emptied in place instead of the fields being reassigned.
     */
    @Shadow @Final private Map<?, ?> animFiles;
    @Shadow @Final private Map<?, ?> idToModelPaths;
    @Shadow @Final private Map<?, ?> animPathToIds;

    /**
     * 在每次重载的 {@code prepare()} 开始时清空这三个索引表，避免残留上一次重载的数据。
     */
    @Inject(
            method = "prepare(Lnet/minecraft/server/packs/resources/ResourceManager;Lnet/minecraft/util/profiling/ProfilerFiller;)Ljava/util/Map;",
            at = @At("HEAD"),
            remap = false
    )
    private void bunkercore$resetReloadInputs(
            ResourceManager resourceManager,
            ProfilerFiller profiler,
            CallbackInfoReturnable<Map<?, ?>> callback
    ) {
        this.animFiles.clear();
        this.idToModelPaths.clear();
        this.animPathToIds.clear();
    }
}
