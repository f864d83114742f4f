/*
 * Runs the sky renderers that apply to a dimension, one after another, and reports whether any of
 * them drew. executePipeline asks SkyRendererManager for the active renderers under the current
 * Iris shader-pack state. It then passes them to executePreparedPipeline with no preparation step.
 */
package org.com.bunkercore.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.com.bunkercore.mixin.WorldRendererAccess;
import org.joml.Matrix4f;

public class SkyPipelineEngine {

    public static boolean executePipeline(
            WorldRendererAccess host, ResourceKey<Level> dimension, PoseStack poseStack,
            Matrix4f matrix, float partialTick, Camera camera, boolean isFoggy) {

        return executePreparedPipeline(
                host,
                SkyRendererManager.getActiveRenderers(
                        dimension, SkyRendererManager.isIrisActive()),
                poseStack, matrix, partialTick, camera, isFoggy, null
        );
    }

    public static boolean executePreparedPipeline(
            WorldRendererAccess host, List<SkyRendererManager.ActiveRenderer> renderers,
            PoseStack poseStack, Matrix4f matrix, float partialTick, Camera camera,
            boolean isFoggy, Runnable preparation) {

        // If no renderer is enabled, the preparation step is not run and false is returned at
        // once.
        if (renderers.stream().noneMatch(renderer -> renderer.context().isHasEnable())) return false;

        if (preparation != null) try {
            preparation.run();
        } catch (Exception exception) {
            // a failed preparation step does not stop the renderers
        }
        boolean rendered = false;
        for (SkyRendererManager.ActiveRenderer entry : renderers) {
            // Lists from getActiveRenderers hold only enabled contexts, but a list passed in
            // directly may not, so each entry is checked again.
            if (!entry.context().isHasEnable()) continue;
            try {
                entry.renderer().render(host, entry.context(), poseStack, matrix, partialTick, camera, isFoggy);
                // rendered becomes true once any render call returns normally. A renderer that
                // throws is logged and the rest still run, in list order.
                rendered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rendered;
    }
}
