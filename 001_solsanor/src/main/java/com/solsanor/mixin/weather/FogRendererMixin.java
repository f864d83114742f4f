/*
 * Reshapes client fog in the Overworld: a dark red fog on blood moon nights, and under internal
 * seasons a pale blizzard fog in cold rainy winter or a yellow haze in hot dry summer.
 * injectFarPlaneScale rewrites the far plane at the head of setupFog. injectSeasonalFog sets fog
 * start and end at its tail and records which weather fog is active. injectSeasonalFogColor sets
 * the colour at the tail of setupColor. Colours go either to the shader fog colour or to
 * EnvironmentLateVeil as a haze.
 */
package com.solsanor.mixin.weather;

import com.solsanor.client.compat.EnvironmentLateVeil;
import com.solsanor.client.compat.ShaderCompat;
import com.solsanor.client.render.level.BloodMoonSkyIntegration;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.weather.SeasonType;
import com.solsanor.weather.SeasonalWeatherPolicy;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * FogRenderer - Blood Moon dark fog, Blizzard snow-blur, Dust Storm yellow haze.
 */
@Mixin(value = FogRenderer.class, priority = 999)
@SuppressWarnings("unused")
public class FogRendererMixin {

    /**
     * Written by injectSeasonalFog at the tail of setupFog and read by injectFarPlaneScale at the
     * head of the next setupFog call. A weather change therefore reaches the far plane one call
     * late.
     */
    private static boolean blizzardFogActive   = false;
    private static boolean dustStormFogActive  = false;

    /**
     * Both tests are inclusive, so winter at exactly -10 with rain is already a blizzard and -9.9
     * is not. The distance past each bound is the delta that closes the fog in.
     */
    private static final float BLIZZARD_TEMP_THRESHOLD  = -10.0f;
    private static final float DUST_TEMP_THRESHOLD      =  25.0f;

    // =========================================================================
    // setupFog TAIL - override fog start/end
    // =========================================================================

    @Inject(method = "setupFog", at = @At("TAIL"), remap = true, require = 0)
    private static void injectSeasonalFog(
            Camera camera, FogRenderer.FogMode fogMode,
            float farPlaneDistance, boolean nearFog, float partialTick, CallbackInfo ci) {
        // Shadow-pass calls leave fog and both flags untouched.
        if (com.solsanor.client.compat.ShaderCompat.shadowPass()) return;

        Entity cameraEntity = camera.m_90592_();
        if (cameraEntity == null) { resetFogFlags(); return; }
        // A camera fog type other than FogType.NONE, or either MobEffect checked in
        // hasObscuredView, keeps its own fog. The flags are reset so the far plane is no longer
        // scaled, and any pending haze is dropped.
        if (hasObscuredView(camera)) { resetFogFlags(); com.solsanor.client.compat.EnvironmentLateVeil.clearFogHaze(); return; }
        Level level = cameraEntity.m_9236_();
        // Leaving the Overworld clears both flags and every EnvironmentLateVeil request.
        if (!SeasonalWeatherPolicy.isOverworld(level)) {
            resetFogFlags();
            EnvironmentLateVeil.clear();
            return;
        }

        // Blood Moon fog - highest priority
        if (BloodMoonSkyIntegration.isBloodMoonNight(level)) {
            // Start and end come from the incoming far plane, which injectFarPlaneScale leaves
            // unscaled on such nights. The blood moon wins over any season weather, so both flags
            // drop.
            applyBloodMoonFog(level, farPlaneDistance);
            blizzardFogActive  = false;
            dustStormFogActive = false;
            return;
        }

        // With external seasons the synced season and temperature are ignored and the flags are
        // cleared.
        if (!SeasonalWeatherPolicy.useInternalSeasons(level)) {
            resetFogFlags();
            return;
        }

        SeasonType season = AllSyncValue.Instance.currentSeason;
        float currentTemp = AllSyncValue.Instance.temperature;
        // Blizzard needs m_46471_() true and the dust storm needs it false, and they also need
        // different seasons, so at most one branch applies.
        boolean isRaining = level.m_46471_();

        if (season == SeasonType.WINTER && currentTemp <= BLIZZARD_TEMP_THRESHOLD && isRaining) {
            applyBlizzardFog(currentTemp);
            blizzardFogActive  = true;
            dustStormFogActive = false;
        } else if (season == SeasonType.SUMMER && currentTemp >= DUST_TEMP_THRESHOLD && !isRaining) {
            applyDustStormFog(currentTemp);
            blizzardFogActive  = false;
            dustStormFogActive = true;
        } else {
            blizzardFogActive  = false;
            dustStormFogActive = false;
        }
    }

    // =========================================================================
    // Blood Moon fog
    // =========================================================================

    private static void applyBloodMoonFog(Level level, float originalFarPlane) {
        // Progress 1 gives scale 0.70 and progress 0 gives 0.85. A far plane of 192 thus ends fog
        // at 134.4 or 163.2, and fog starts at 40% of that end.
        float progress = getBloodMoonProgressByMoonPhase(level);
        float scaleFactor = 0.85f - progress * 0.15f;
        float fogEnd   = originalFarPlane * scaleFactor;
        float fogStart = fogEnd * 0.4f;

        RenderSystem.setShaderFogStart(fogStart);
        RenderSystem.setShaderFogEnd(fogEnd);
    }

    private static void applyBlizzardFog(float temp) {
        // delta grows as it gets colder. At -30, delta 20 gives end 20 and start 2. Both floors,
        // end 8 and start 0, are reached together at -50 (delta 40).
        float delta = BLIZZARD_TEMP_THRESHOLD - temp;
        float fogEnd   = Math.max(32.0f - delta * 0.6f, 8.0f);
        float fogStart = Math.max(4.0f  - delta * 0.1f, 0.0f);
        RenderSystem.setShaderFogStart(fogStart);
        RenderSystem.setShaderFogEnd(fogEnd);
    }

    private static void applyDustStormFog(float temp) {
        // At 45, delta 20 gives end 38 and start 6.4. End reaches its floor of 16 at 89, and start
        // reaches its floor of 2 at 100.
        float delta    = temp - DUST_TEMP_THRESHOLD;
        float fogEnd   = Math.max(48.0f - delta * 0.5f, 16.0f);
        float fogStart = Math.max(8.0f  - delta * 0.08f, 2.0f);
        RenderSystem.setShaderFogStart(fogStart);
        RenderSystem.setShaderFogEnd(fogEnd);
    }

    // =========================================================================
    // setupColor TAIL - override fog color
    // =========================================================================

    @Inject(method = "setupColor", at = @At("TAIL"), remap = true, require = 0)
    private static void injectSeasonalFogColor(
            Camera camera, float partialTick,
            ClientLevel level, int renderDistanceChunks, float bossColorModifier, CallbackInfo ci) {
        // The haze request is cleared before any early exit, so each call's haze comes only from
        // the branch taken below. Obscured view returns without touching the flags, which setupFog
        // already handles.
        if (com.solsanor.client.compat.ShaderCompat.shadowPass()) return;
        EnvironmentLateVeil.clearFogHaze();
        if (hasObscuredView(camera)) return;
        if (!SeasonalWeatherPolicy.isOverworld(level)) {
            resetFogFlags();
            EnvironmentLateVeil.clear();
            return;
        }

        // The level comes from the setupColor argument here, so no camera entity is needed.
        if (BloodMoonSkyIntegration.isBloodMoonNight(level)) {
            applyBloodMoonFogColor(level, partialTick);
            return;
        }

        // Mild weather keeps whatever colour setupColor produced.
        if (!SeasonalWeatherPolicy.useInternalSeasons(level)) return;

        SeasonType season = AllSyncValue.Instance.currentSeason;
        float currentTemp = AllSyncValue.Instance.temperature;
        boolean isRaining = level.m_46471_();

        if (season == SeasonType.WINTER && currentTemp <= BLIZZARD_TEMP_THRESHOLD && isRaining) {
            applyBlizzardFogColor(level, currentTemp);
        } else if (season == SeasonType.SUMMER && currentTemp >= DUST_TEMP_THRESHOLD && !isRaining) {
            applyDustStormFogColor(level, currentTemp);
        }
    }

    private static void applyBloodMoonFogColor(ClientLevel level, float partialTick) {
        float progress = getBloodMoonProgressByMoonPhase(level);
        // This pulse adds partialTick and so moves between ticks; the two weather colours use
        // whole ticks only.
        double gameTime = (double) level.m_46467_() + (double) partialTick;
        float redPulse = (float) Math.sin(gameTime * 0.008d) * 0.002f;

        // Progress 1 gives red 0.18 ± 0.002 and veil alpha 0.12; progress 0 gives 0.16 and 0.08.
        float r = 0.16f + progress * 0.02f + redPulse;
        float g = 0.025f;
        float b = 0.03f;

        pushFogColor(r, g, b, 0.08f + progress * 0.04f);
    }

    private static void applyBlizzardFogColor(ClientLevel level, float temp) {
        // Intensity reaches 1 at -50. At -30 it is 0.5, giving r and g 0.915 and b 0.945 before
        // the ±0.03 pulse, and veil alpha 0.39.
        float intensity = Math.min((BLIZZARD_TEMP_THRESHOLD - temp) / 40.0f, 1.0f);
        long gameTime = level.m_46467_();
        float windPulse = (float) Math.sin(gameTime * 0.006d) * 0.03f;

        float r = 0.88f + intensity * 0.07f + windPulse;
        float g = 0.88f + intensity * 0.07f + windPulse;
        float b = 0.92f + intensity * 0.05f + windPulse;

        pushFogColor(r, g, b, Math.min(0.18f + intensity * 0.42f, 0.6f));
    }

    private static void applyDustStormFogColor(ClientLevel level, float temp) {
        // Intensity reaches 1 at 50. At 37.5 it is 0.5, giving r 0.825, g 0.65 and b 0.425, and
        // veil alpha 0.33. Green gets half the pulse and blue none.
        float intensity = Math.min((temp - DUST_TEMP_THRESHOLD) / 25.0f, 1.0f);
        long gameTime = level.m_46467_();
        float windPulse = (float) Math.sin(gameTime * 0.007d) * 0.02f;

        float r = 0.75f + intensity * 0.15f + windPulse;
        float g = 0.60f + intensity * 0.10f + windPulse * 0.5f;
        float b = 0.40f + intensity * 0.05f;

        pushFogColor(r, g, b, Math.min(0.16f + intensity * 0.34f, 0.5f));
    }

    private static void pushFogColor(float r, float g, float b, float veilAlpha) {
        // When EnvironmentLateVeil reports the vanilla path skipped, the colour becomes a haze
        // request with veilAlpha and 6.0. Otherwise it is written as an opaque shader fog colour
        // and veilAlpha goes unused.
        if (com.solsanor.client.compat.EnvironmentLateVeil.shouldSkipVanillaPath()) {
            com.solsanor.client.compat.EnvironmentLateVeil.requestFogHaze(r, g, b, veilAlpha, 6.0f);
        } else {
            RenderSystem.setShaderFogColor(r, g, b, 1.0f);
        }
    }

    // =========================================================================
    // Far-plane scale
    // =========================================================================

    @ModifyVariable(
            method  = "setupFog",
            at      = @At("HEAD"),
            ordinal = 0,
            argsOnly = true,
            remap   = true,
            require = 0
    )
    private static float injectFarPlaneScale(float originalFarPlaneDistance) {
        // ordinal 0 with argsOnly selects setupFog's first float parameter, farPlaneDistance, and
        // runs before that call's TAIL injection.
        if (com.solsanor.client.compat.ShaderCompat.shadowPass()) return originalFarPlaneDistance;

        // The handler receives only the float, so the level is read from
        // Minecraft.m_91087_().f_91073_.
        ClientLevel activeLevel = Minecraft.m_91087_().f_91073_;
        if (!SeasonalWeatherPolicy.isOverworld(activeLevel)) {
            resetFogFlags();
            return originalFarPlaneDistance;
        }

        if (BloodMoonSkyIntegration.isBloodMoonNight(activeLevel)) {
            return originalFarPlaneDistance;
        }

        if (!SeasonalWeatherPolicy.useInternalSeasons(activeLevel)) {
            return originalFarPlaneDistance;
        }

        // These repeat the fog-end formulas of applyBlizzardFog and applyDustStormFog from the
        // current synced temperature. Which formula applies is decided by the flags from the
        // previous setupFog call.
        if (blizzardFogActive) {
            float delta = BLIZZARD_TEMP_THRESHOLD - AllSyncValue.Instance.temperature;
            return Math.max(32.0f - delta * 0.6f, 8.0f);
        }
        if (dustStormFogActive) {
            float delta = AllSyncValue.Instance.temperature - DUST_TEMP_THRESHOLD;
            return Math.max(48.0f - delta * 0.5f, 16.0f);
        }
        return originalFarPlaneDistance;
    }

    private static float getBloodMoonProgressByMoonPhase(Level level) {
        // |4 - phase| / 4 gives 1 at phase 0, 0.5 at phase 2, 0 at phase 4 and 0.5 at phase 6,
        // before Mth.m_14036_ with bounds 0 and 1.
        int moonPhase = AllSyncValue.Instance.moonPhase();
        int distanceToNewMoon = Math.abs(4 - moonPhase);
        float phaseIntensity = distanceToNewMoon / 4.0f;
        return Mth.m_14036_(phaseIntensity, 0.0f, 1.0f);
    }

    private static void resetFogFlags() {
        blizzardFogActive = false;
        dustStormFogActive = false;
    }

    private static boolean hasObscuredView(Camera camera) {
        // The && binds tighter than the ||. The view counts as obscured when the fog type is not
        // NONE, or when the camera entity is a LivingEntity with either checked effect.
        return camera.m_167685_() != FogType.NONE
                || camera.m_90592_() instanceof LivingEntity living
                && (living.m_21023_(MobEffects.f_19610_) || living.m_21023_(MobEffects.f_216964_));
    }
}
