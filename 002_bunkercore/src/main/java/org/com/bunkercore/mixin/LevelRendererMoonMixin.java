/*
 * Zeroes the shader color inside renderSky just before the second setShaderTexture call. This
 * happens only when a level is loaded, a shader pack is in use, and a sky renderer for the current
 * dimension asks to suppress the vanilla sun and moon.
 */
package org.com.bunkercore.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;

import org.com.bunkercore.client.ShaderISkyRender;
import org.com.bunkercore.client.SkyRendererManager;
import org.com.bunkercore.compat.IrisCompat;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public class LevelRendererMoonMixin {

    /**
     * Ordinal 1 selects the second matching call; require = 0 lets the game run if no call
     * matches.
     */
    @Inject(
            method = "renderSky",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/systems/RenderSystem;setShaderTexture(ILnet/minecraft/resources/ResourceLocation;)V",
                    ordinal = 1
            ),
            require = 0
    )
    private void bunkercore$blankVanillaMoon(CallbackInfo ci) {
        if (bunkercore$shouldSuppressVanillaMoon()) {
            // An all-zero color with alpha 0 makes the draws that follow invisible.
            RenderSystem.setShaderColor(0.0F, 0.0F, 0.0F, 0.0F);
        }
    }

    @Unique
    private static boolean bunkercore$shouldSuppressVanillaMoon() {
        Minecraft client = Minecraft.m_91087_();

        if (client.f_91073_ == null) {
            return false;
        }

        boolean shaderPackInUse;

        // Any Throwable from the compatibility check, for example when the shader mod is absent,
        // is treated as no shader pack.
        try {
            shaderPackInUse = IrisCompat.isShaderPackInUse();
        } catch (Throwable throwable) {
            shaderPackInUse = false;
        }

        if (!shaderPackInUse) {
            return false;
        }

        var renderers = SkyRendererManager.getApplicableRenderers(
                client.f_91073_.m_46472_()
        );

        // One renderer requesting suppression is enough; an empty list returns false.
        for (ShaderISkyRender renderer : renderers) {
            if (renderer.shouldSuppressVanillaSunMoon()) {
                return true;
            }
        }

        return false;
    }
}
