// Stand-in for Minecraft's LevelRenderer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import org.joml.Matrix4f;

/** Holds the level being shown; each render step draws nothing. */
public class LevelRenderer {
    private ClientLevel f_109465_;


    /**
     * Only calls the sky and rain steps, which draw nothing; Minecraft's renderLevel also draws
     * terrain and entities.
     */
    public void renderLevel(PoseStack poseStack, float partialTick, long finishNanoTime, boolean renderBlockOutline,
                            Camera camera, GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f projectionMatrix) {
        renderSky(poseStack, projectionMatrix, partialTick, camera, false, () -> {});
        renderSnowAndRain(lightTexture, partialTick, camera.m_90583_().f_82479_, camera.m_90583_().f_82480_, camera.m_90583_().f_82481_);
    }

    public void renderSky(PoseStack poseStack, Matrix4f projectionMatrix, float partialTick, Camera camera,
                          boolean isFoggy, Runnable skyFogSetup) {
        skyFogSetup.run();
    }

    public void renderSnowAndRain(LightTexture lightTexture, float partialTick, double camX, double camY, double camZ) {}

    public void tickRain(Camera camera) {}
}
