/*
 * Decides when the blood moon and acid-rain sky effects apply, and switches a custom sky renderer
 * on and off to match. init builds and registers the renderer in a disabled state, then
 * onClientTick enables it when a blood-moon night starts and disables it when one ends. The static
 * helpers decide the blood-moon state, and with an active shader pack the RGBA tint, for
 * BloodMoonEmissiveRenderer and BloodMoonSkyTintRenderer. With a shader pack active, the sky tint
 * comes from the depth-mask pass in BloodMoonSkyTintRenderer, not from the dome.
 */
package com.solsanor.client.render.level;

import com.solsanor.client.compat.ShaderCompat;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.EnvironmentManager;
import com.solsanor.weather.SeasonalWeatherPolicy;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.com.bunkercore.client.SkyRendererManager;
import org.com.bunkercore.exaple.NormalSkyRenderer;
import org.joml.Matrix4f;

@OnlyIn(Dist.CLIENT)
public final class BloodMoonSkyIntegration {

    /**
     * Draws no sun or moon of its own, and drops the tint dome whenever a shader pack is active.
     */
    private static final class BloodMoonSkyRenderer extends NormalSkyRenderer {
        @Override
        protected void renderSkyTintDome(PoseStack poseStack, org.joml.Matrix4f projectionMatrix, Minecraft mc, float partialTick) {
            if (!ShaderCompat.active()) {
                super.renderSkyTintDome(poseStack, projectionMatrix, mc, partialTick);
            }
        }

        @Override
        protected void renderSunAndMoon(PoseStack poseStack, Minecraft mc, float partialTick) {
            // End of Days draws the gameplay moon in its deferred post-composite pass so it
            // does not pick up sky fog/contrast and is not treated as shader scene content.
        }
    }
    private static NormalSkyRenderer bloodMoonRenderer;
    private static final int PRIORITY = 100;

    private static boolean wasBloodMoon = false;

    private BloodMoonSkyIntegration() {}

    public static void init() {
        // Repeated calls do nothing, so only one renderer is ever built and registered.
        if (bloodMoonRenderer != null) return;

        bloodMoonRenderer = new BloodMoonSkyRenderer();
        bloodMoonRenderer.setVanillaStarsEnabled(false);
        bloodMoonRenderer.setCustomStarsEnabled(false);
        bloodMoonRenderer.setConstellationsEnabled(false);
        bloodMoonRenderer.setMeteorsEnabled(false);
        bloodMoonRenderer.setSunMoonEnabled(true);
        bloodMoonRenderer.setSkyDomeEnabled(true);
        bloodMoonRenderer.setSkyTintColor(0.11f, 0.007f, 0.012f); // deep blood-moon tint
        bloodMoonRenderer.setSkyTintAlpha(0.78f);
        bloodMoonRenderer.setFogColor(0.18f, 0.025f, 0.03f, 1.0f);
        // The renderer stays off until onClientTick sees a blood-moon night.
        bloodMoonRenderer.disable();

        // Registered at priority 100 and applied only where the dimension key equals
        // Level.f_46428_.
        SkyRendererManager.registerRenderer(
                bloodMoonRenderer,
                PRIORITY,
                dimKey -> dimKey.equals(Level.f_46428_)
        );
    }

    /**
     * Acts only when the state changes, using wasBloodMoon, so the texture is set and the renderer
     * enabled just once per blood-moon night.
     */
    public static void onClientTick() {
        if (bloodMoonRenderer == null) return;
        
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        boolean isBloodMoon = isBloodMoonNight(level);
        if (isBloodMoon && !wasBloodMoon) {
            bloodMoonRenderer.setMoonTexture(BloodMoonTextureManager.getTextureLocation());
            bloodMoonRenderer.enable();
            wasBloodMoon = true;
        } else if (!isBloodMoon && wasBloodMoon) {
            bloodMoonRenderer.disable();
            // Clears the emissive renderer's pending frame and targets once the event ends.
            BloodMoonEmissiveRenderer.reset();
            wasBloodMoon = false;
        }
    }


    /**
     * Night here means the second half of each 24000-tick day: a time of 36500 gives 12500 and
     * counts, and floorMod maps -100 to 23900, which also counts.
     */
    public static boolean isBloodMoonNight(Level level) {
        return SeasonalWeatherPolicy.isOverworld(level)
                && AllSyncValue.Instance.mode == ModeEventType.BLOOD
                && Math.floorMod(level.m_46468_(), 24000L) >= 12000L;
    }

    public static boolean isShaderSkyTintEnabled() {
        return ShaderCompat.active() && bloodMoonRenderer != null && bloodMoonRenderer.isSkyDomeEnabled();
    }

    /**
     * Returns a new array on each call, so a caller that writes into it affects no other caller.
     * The values match the tint colour and alpha set in init.
     */
    public static float[] bloodMoonTint() {
        return new float[]{0.11f, 0.007f, 0.012f, 0.78f};
    }

    public static boolean isShaderSkyTintActive(Level level, float partialTick) {
        return activeShaderSkyTint(level, partialTick) != null;
    }

    /**
     * RGBA tint for the shader-pack sky mask: the blood-moon tint at a blood-moon night,
     * otherwise a green tint while acid rain is falling. Null when no shader pack is active
     * or neither applies.
     */
    public static float[] activeShaderSkyTint(Level level, float partialTick) {
        // Only the blood-moon tint skips the acid-rain checks that follow.
        if (level == null || !ShaderCompat.active()) return null;
        if (isBloodMoonNight(level)) return bloodMoonTint();
        if (!EnvironmentManager.isAcidRainActive(level)
                || AllSyncValue.Instance.mode != ModeEventType.ACID_RAIN) return null;
        float wet = level.m_46722_(1.0F);
        // At or below 0.01, no tint is returned, which also makes isShaderSkyTintActive false.
        if (wet <= 0.01F) return null;
        // Alpha grows with the level's value: 0.5 gives 0.55 + 0.15 = 0.70, and 1 gives 0.85.
        return new float[]{0.15f, 0.55f, 0.22f, 0.55f + 0.30f * wet};
    }

    /**
     * Clearing wasBloodMoon lets the next blood-moon tick set the texture and enable the renderer
     * again.
     */
    public static void reset() {
        BloodMoonEmissiveRenderer.reset();
        if (bloodMoonRenderer != null) {
            bloodMoonRenderer.disable();
        }
        wasBloodMoon = false;
    }
}
