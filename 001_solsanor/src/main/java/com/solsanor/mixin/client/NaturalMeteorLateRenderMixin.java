package com.solsanor.mixin.client;

import com.solsanor.client.render.level.BloodMoonEmissiveRenderer;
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
     * The blood-moon pass runs as soon as the level renderer returns: after its composite, but
     * before the hand pass clears the depth that the moon and the sky mask are tested against.
     */
    @Inject(
            method = "renderLevel",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/LevelRenderer;renderLevel(Lcom/mojang/blaze3d/vertex/PoseStack;FJZLnet/minecraft/client/Camera;Lnet/minecraft/client/renderer/GameRenderer;Lnet/minecraft/client/renderer/LightTexture;Lorg/joml/Matrix4f;)V",
                    shift = At.Shift.AFTER
            )
    )
    private void solsanor$bloodMoonAfterComposite(
            CallbackInfo ci
    ) {
        BloodMoonEmissiveRenderer.renderAfterComposite();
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
