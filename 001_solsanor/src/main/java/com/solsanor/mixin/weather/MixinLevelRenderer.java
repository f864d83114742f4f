/*
 * Hooks LevelRenderer so that SeasonalWeatherPolicy decides where rain and snow are ticked and
 * drawn. It also tints rain for acid rain or blood mode, widens falling snow in cold winters, and
 * feeds the blood-moon and late-veil renderers. The tint is set at the head of renderSnowAndRain
 * and undone at its return, linked by a static flag. With a shader pack in use, tints become
 * EnvironmentLateVeil requests instead of a shader colour.
 */
package com.solsanor.mixin.weather;

import com.solsanor.client.compat.EnvironmentLateVeil;
import com.solsanor.client.compat.IrisCompat;
import com.solsanor.client.compat.ShaderCompat;
import com.solsanor.client.render.level.BloodMoonEmissiveRenderer;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.EnvironmentManager;
import com.solsanor.weather.SeasonType;
import com.solsanor.weather.SeasonalWeatherPolicy;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.Biome;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LevelRenderer.class, priority = 999)
public class MixinLevelRenderer {

    /**
     * The renderer's current client level, which every policy call in this class reads.
     */
    @Shadow private ClientLevel f_109465_;

    /**
     * Set when a branch applies or requests a tint. It tells the return hook and the
     * unsupported-dimension branch to restore white.
     */
    @Unique
    private static boolean solsanor$weatherTintActive = false;

    /** Blood rain color tint - applied just before vanilla renders snow/rain. */
    @Inject(method = "renderSnowAndRain", at = @At("HEAD"), cancellable = true, require = 0)
    private void onWeatherRenderHead(LightTexture lightTexture, float partialTick,
                                      double camX, double camY, double camZ, CallbackInfo ci) {
        ClientLevel level = this.f_109465_;
        // Shadow-pass calls change no tint and leave the flag as it is.
        if (ShaderCompat.shadowPass()) {
            return;
        }

        // Earlier tint requests are dropped on each non-shadow call, so a tint lasts only while a
        // branch below renews it.
        EnvironmentLateVeil.clearWeatherTint();

        // The whole render is cancelled here, and RETURN hooks do not run on a HEAD cancel. So the
        // colour is reset here if an earlier call left it tinted.
        if (!SeasonalWeatherPolicy.supportsPrecipitation(level)) {
            if (solsanor$weatherTintActive) {
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            }
            solsanor$weatherTintActive = false;
            ci.cancel();
            return;
        }

        if (!SeasonalWeatherPolicy.isOverworld(level)) {
            solsanor$weatherTintActive = false;
            return;
        }

        if (!level.m_46471_()) {
            solsanor$weatherTintActive = false;
            return;
        }

        // Rain is judged at the camera's block through the biome there, so a camera where the
        // policy gives no RAIN gets no tint.
        BlockPos cameraPos = BlockPos.m_274561_(camX, camY, camZ);
        boolean isRainingHere = SeasonalWeatherPolicy.precipitation(
                level,
                level.m_204166_(cameraPos).m_203334_(),
                cameraPos
        ) == Biome.Precipitation.RAIN;
        boolean shaderActive = IrisCompat.isShaderPackInUse();

        // Acid rain is checked before blood mode, so it wins when both apply. With a shader pack
        // the tint is a request with its own alpha (0.16 here, 0.10 for blood); without one, the
        // RGB multiplies the shader colour at full alpha.
        if (EnvironmentManager.isAcidRainActive(level) && isRainingHere) {
            solsanor$weatherTintActive = true;
            if (shaderActive) {
                EnvironmentLateVeil.requestWeatherTint(0.30f, 1.0f, 0.25f, 0.16f);
            } else {
                RenderSystem.setShaderColor(0.30f, 1.0f, 0.25f, 1f);
            }
        }
        // Blood rain tint - deep red
        else if (AllSyncValue.Instance.mode == ModeEventType.BLOOD && isRainingHere) {
            solsanor$weatherTintActive = true;
            if (shaderActive) {
                EnvironmentLateVeil.requestWeatherTint(0.55f, 0.06f, 0.06f, 0.10f);
            } else {
                RenderSystem.setShaderColor(0.50f, 0.05f, 0.05f, 1f);
            }
        } else {
            solsanor$weatherTintActive = false;
        }
    }

    @Inject(method = "tickRain", at = @At("HEAD"), cancellable = true)
    private void solsanor$skipUnsupportedRainTick(Camera camera, CallbackInfo ci) {
        // Dimensions without precipitation support skip the rain tick entirely.
        if (!SeasonalWeatherPolicy.supportsPrecipitation(this.f_109465_)) {
            ci.cancel();
        }
    }

    @WrapOperation(
            method = "renderSnowAndRain",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/biome/Biome;hasPrecipitation()Z")
    )
    private boolean solsanor$localPrecipitationEnabled(Biome biome, Operation<Boolean> original) {
        // The biome's own answer becomes input to SeasonalWeatherPolicy.hasPrecipitation, and the
        // policy's result is what renderSnowAndRain sees.
        return SeasonalWeatherPolicy.hasPrecipitation(this.f_109465_, original.call(biome));
    }

    @WrapOperation(
            method = {"renderSnowAndRain", "tickRain"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/biome/Biome;getPrecipitationAt(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/biome/Biome$Precipitation;")
    )
    private Biome.Precipitation solsanor$localPrecipitation(Biome biome, BlockPos pos, Operation<Biome.Precipitation> original) {
        // tickRain and renderSnowAndRain both see the same policy-adjusted type at each position.
        return SeasonalWeatherPolicy.precipitation(this.f_109465_, original.call(biome, pos));
    }

    /** Restore color after vanilla renders snow/rain. */
    @Inject(method = "renderSnowAndRain", at = @At("RETURN"), require = 0)
    private void onWeatherRenderReturn(LightTexture lightTexture, float partialTick,
                                        double camX, double camY, double camZ, CallbackInfo ci) {
        // With a shader pack the colour was never changed, so the flag stays set until the next
        // head call recomputes it.
        if (solsanor$weatherTintActive && !IrisCompat.isShaderPackInUse()) {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            solsanor$weatherTintActive = false;
        }
    }

    /**
     * Blizzard snow radius - widened as the winter temperature drops.
     */
    @ModifyVariable(method = "renderSnowAndRain", at = @At("STORE"), ordinal = 0, remap = true, require = 0)
    private int injectBlizzardRenderRadius(int originalRadius) {
        // This threshold repeats BLIZZARD_TEMP_THRESHOLD but, unlike the fog, does not require
        // rain. At -30, delta 20 adds 10, capped at 15, the largest radius the 32x32 rain offset
        // tables can index. The bonus is truncated, so -11 adds nothing.
        if (SeasonalWeatherPolicy.useInternalSeasons(this.f_109465_)
                && AllSyncValue.Instance.currentSeason == SeasonType.WINTER) {
            float currentTemp = AllSyncValue.Instance.temperature;
            if (currentTemp <= -10.0f) {
                float temperatureDelta = -10.0f - currentTemp;
                // The cast truncates toward zero: -13 gives delta 3, so bonus 1.
                int radiusBonus = (int) (temperatureDelta * 0.5f);
                return Math.min(originalRadius + radiusBonus, 15);
            }
        }
        return originalRadius;
    }

    /**
     * Wraps the renderSky call in renderLevel, so bunkercore's sky pipeline cancelling renderSky at
     * HEAD cannot skip the capture of the blood-moon frame.
     */
    @WrapOperation(
            method = "renderLevel",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/LevelRenderer;renderSky(Lcom/mojang/blaze3d/vertex/PoseStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/Camera;ZLjava/lang/Runnable;)V")
    )
    private void solsanor$captureBloodMoon(LevelRenderer renderer, PoseStack poseStack, Matrix4f projectionMatrix, float partialTick,
                                           Camera camera, boolean isFoggy, Runnable skyFogSetup, Operation<Void> original) {
        // Capture receives the same pose stack, projection, tick, camera and fog flag just before
        // the original call; the Runnable goes only to renderSky.
        BloodMoonEmissiveRenderer.capture(poseStack, projectionMatrix, partialTick, camera, isFoggy);
        original.call(renderer, poseStack, projectionMatrix, partialTick, camera, isFoggy, skyFogSetup);
    }

    @Inject(method = "renderLevel", at = @At("TAIL"), remap = true, require = 0)
    private void solsanor$onRenderLevelTail(
            PoseStack poseStack,
            float partialTick,
            long finishNanoTime,
            boolean renderBlockOutline,
            Camera camera,
            GameRenderer gameRenderer,
            LightTexture lightTexture,
            Matrix4f projectionMatrix,
            CallbackInfo ci
    ) {
        // At the end of renderLevel, EnvironmentLateVeil draws its pending requests with the
        // Minecraft instance.
        EnvironmentLateVeil.renderAfterLevel(Minecraft.m_91087_());
    }
}
