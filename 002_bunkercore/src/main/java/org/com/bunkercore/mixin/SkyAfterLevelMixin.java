package org.com.bunkercore.mixin;

import net.minecraft.client.renderer.LevelRenderer;

import org.com.bunkercore.client.SkyLateRenderQueue;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
        value = LevelRenderer.class,
        priority = 500
)
public class SkyAfterLevelMixin {
    // If the sky-active pipeline fully replaced vanilla sky rendering,
    // there will be zero prepared sky batches here,
    // so this method effectively does nothing in that case.
    @Inject(
            method = "renderLevel",
            at = @At("TAIL"),
            require = 0
    )
    private void bunkercore$onRenderLevelTail(
            CallbackInfo ci
    ) {
        // Renders the batches LevelRendererSkyMixin queues while Iris is active.
        SkyLateRenderQueue.renderAll();
    }
}
