/*
 * Contract for a custom sky renderer: render draws the main sky pass with the shader context. The
 * defaults declare the renderer not exclusive, allowed with Iris shaders, not suppressing vanilla
 * sun and moon, without color injection, and with an empty late pass.
 */
package org.com.bunkercore.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;

import org.com.bunkercore.event.ISkyShaderInstance;
import org.com.bunkercore.mixin.WorldRendererAccess;
import org.joml.Matrix4f;

public interface ShaderISkyRender {

    /** 是否独占天空渲染 */
    default boolean isExclusive() { return false; }

    void render(WorldRendererAccess worldRenderer,
                ISkyShaderInstance context,
                PoseStack poseStack,
                Matrix4f projectionMatrix,
                float partialTick,
                Camera camera,
                boolean isFoggy);

    default void configureShaderContext(ISkyShaderInstance context) {}

    default boolean allowWithIrisShaders() { return true; }

    default boolean shouldSuppressVanillaSunMoon() { return false; }

    /**
     * 是否在渲染后注入 Iris 颜色，默认 false。
     */
    default boolean shouldUseIrisColorInjection() { return false; }

    /**
     * Called from SkyLateRenderQueue.renderAll with a pose and matrices captured at enqueue time,
     * after the main target pass is prepared.
     */
    default void renderLate(PoseStack poseStack,
                            Matrix4f projectionMatrix,
                            float partialTick,
                            Camera camera,
                            boolean isFoggy) {
    }
}
