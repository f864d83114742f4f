// Stand-in for Minecraft's FogRenderer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

/** Sets the fog range in RenderSystem from the view distance; the fog colour is left as it is. */
public class FogRenderer {
    /**
     * Empty in this stub, whereas Minecraft's setupColor works out the fog colour from the level
     * and camera and sets it.
     */
    public static void setupColor(Camera camera, float partialTick, ClientLevel level, int renderDistanceChunks, float bossColorModifier) {}

    public static void setupFog(Camera camera, FogMode fogMode, float farPlaneDistance, boolean nearFog, float partialTick) {
        float start = nearFog ? farPlaneDistance * 0.05F : farPlaneDistance - Math.max(4.0F, Math.min(64.0F, farPlaneDistance / 10.0F));
        RenderSystem.setShaderFogStart(fogMode == FogMode.FOG_SKY ? 0.0F : start);
        RenderSystem.setShaderFogEnd(farPlaneDistance);
    }

    public enum FogMode {
        FOG_SKY,
        FOG_TERRAIN
    }
}
