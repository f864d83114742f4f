/*
 * After vanilla computes the fog color, replaces it with the fog color of the active sky context,
 * but only when the camera's fog type is NONE. The three shadowed static floats and the render
 * system's clear and shader fog colors all receive the context's values.
 */
package org.com.bunkercore.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.world.level.material.FogType;

import org.com.bunkercore.client.SkyColorResolver;
import org.com.bunkercore.event.ISkyShaderInstance;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FogRenderer.class)
public class FogRendererMixin {

    @Shadow
    private static float f_109010_;
    @Shadow
    private static float f_109011_;
    @Shadow
    private static float f_109012_;

    /**
     * Injecting at RETURN means these writes overwrite whatever setupColor just computed.
     */
    @Inject(method = "setupColor", at = @At("RETURN"))
    private static void bunkercore$overrideFogColor(
            Camera camera,
            float partialTicks,
            ClientLevel level,
            int renderDistance,
            float darkenWorld,
            CallbackInfo ci
    ) {
        if (camera.m_167685_() != FogType.NONE) {
            return;
        }

        // With no active context, vanilla's colors stay as computed.
        Optional<?> contextOptional = SkyColorResolver.getActiveContext();

        if (contextOptional.isEmpty()) {
            return;
        }

        Vector4f parsedColor = ((ISkyShaderInstance) contextOptional.get()).getFogColor();

        // x, y and z go to the three shadowed fields in that order; w is used only for the shader
        // fog alpha.
        f_109010_ = parsedColor.x;
        f_109011_ = parsedColor.y;
        f_109012_ = parsedColor.z;

        // The clear color always gets alpha 0, regardless of w.
        RenderSystem.clearColor(parsedColor.x, parsedColor.y, parsedColor.z, 0.0F);
        RenderSystem.setShaderFogColor(
                parsedColor.x,
                parsedColor.y,
                parsedColor.z,
                parsedColor.w
        );
    }
}
