package com.solsanor.mixin.client;

import com.solsanor.client.render.meteor.MeteorLateRenderQueue;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GameRenderer.class, priority = 500)
public abstract class NaturalMeteorLateRenderMixin {
    /**
     * Starts a fresh meteor queue before each level render. Priority 500 is below the default of
     * 1000.
     */
    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void solsanor$meteorStartFrame(
            CallbackInfo ci
    ) {
        MeteorLateRenderQueue.beginFrame();
    }

    /**
     * Queued meteor draws are replayed at TAIL, after the rest of the level has rendered.
     */
    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void solsanor$meteorAfterComposite(
            CallbackInfo ci
    ) {
        MeteorLateRenderQueue.replay();
    }
}
