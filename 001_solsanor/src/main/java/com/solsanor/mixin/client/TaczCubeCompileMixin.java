/*
 * Takes over compile on two TACZ bedrock cube classes, handing their polygon array to
 * TaczPolygonCompiler instead of running the original code. @Pseudo lets the mixin name classes
 * that may not be present. The takeover happens only inside an active TaczRenderScope with the
 * taczModelOptimization option on.
 */
package com.solsanor.mixin.client;

import com.solsanor.client.compat.TaczPolygonCompiler;
import com.solsanor.client.compat.TaczRenderScope;
import com.solsanor.config.ConfigData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.bedrock.BedrockPolygon;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = {
        "com.tacz.guns.client.model.bedrock.BedrockCubeBox",
        "com.tacz.guns.client.model.bedrock.BedrockCubePerFace"
}, remap = false)
public abstract class TaczCubeCompileMixin {
    @Shadow(remap = false)
    @Final
    private BedrockPolygon[] polygons;

    @Inject(
            method = "compile",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void solsanor$compile(
            PoseStack.Pose pose,
            VertexConsumer out,
            int light,
            int overlay,
            float r,
            float g,
            float b,
            float a,
            CallbackInfo ci
    ) {
        // A null ScreenConfigData is checked before the option is read, so that case also falls
        // back to the original compile.
        if (!TaczRenderScope.active()
                || ConfigData.ScreenConfigData == null
                || !ConfigData.ScreenConfigData.taczModelOptimization) {
            return;
        }
        TaczPolygonCompiler.compile(polygons, pose, out, light, overlay, r, g, b, a);
        // Cancelling after the custom compile keeps the original body from emitting the same
        // polygons a second time.
        ci.cancel();
    }
}
