/*
 * Decides at the head of renderSky whether custom sky renderers take over. Vanilla keeps drawing
 * when there is no level, fog, powder snow, lava or water, a blocking effect, or no active
 * renderer. With Iris active, prepared data is queued for SkyLateRenderQueue.renderAll, which runs
 * at the end of renderLevel. Otherwise the pipeline runs immediately and may cancel vanilla.
 */
package org.com.bunkercore.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;

import org.com.bunkercore.client.SkyLateRenderQueue;
import org.com.bunkercore.client.SkyPipelineEngine;
import org.com.bunkercore.client.SkyRendererManager;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererSkyMixin {

    /**
     * True only for a living camera entity that has either of the two MobEffects checked; any
     * other entity never blocks the sky.
     */
    @Unique
    private boolean bunkercore$doesMobEffectBlockSky(Camera camera) {
        if (camera.m_90592_() instanceof LivingEntity livingentity) {
            return livingentity.m_21023_(MobEffects.f_19610_) || livingentity.m_21023_(MobEffects.f_216964_);
        } else {
            return false;
        }
    }

    @Inject(method = "renderSky", at = @At("HEAD"), cancellable = true,require = 0)
    private void bunkercore$onRenderSkyHead(
            PoseStack poseStack,
            Matrix4f projectionMatrix,
            float partialTick,
            Camera camera,
            boolean isFoggy,
            Runnable skyFogSetup,
            CallbackInfo ci
    ) {
        Minecraft minecraft = Minecraft.m_91087_();

        if (minecraft.f_91073_ == null) {
            return;
        }

        ResourceKey<Level> dimension = minecraft.f_91073_.m_46472_();
        FogType fogType = camera.m_167685_();
        // Any blocking condition returns without cancelling, so vanilla sky rendering runs
        // unchanged.
        boolean allow = !isFoggy && fogType != FogType.POWDER_SNOW && fogType != FogType.LAVA && fogType != FogType.WATER && !this.bunkercore$doesMobEffectBlockSky(camera);

        if (!allow) {
            return;
        }

        boolean irisActive = SkyRendererManager.isIrisActive();

        // irisActive is passed in, so the renderer set can differ depending on whether Iris is
        // active.
        var activeRenderers = SkyRendererManager.getActiveRenderers(
                dimension,
                irisActive
        );

        if (activeRenderers.isEmpty()) {
            return;
        }

        // With Iris active, only capture preparation data and
        // render later at the end of level rendering.
        if (irisActive) {
            // The queued path returns without cancelling, so vanilla's sky still renders in this
            // pass.
            SkyLateRenderQueue.enqueuePrepared(
                    poseStack,
                    projectionMatrix,
                    partialTick,
                    isFoggy,
                    dimension,
                    activeRenderers
            );

            return;
        }

        // The cast relies on this LevelRenderer also implementing WorldRendererAccess.
        boolean consumedSky = SkyPipelineEngine.executePreparedPipeline(
                (WorldRendererAccess) this,
                activeRenderers,
                poseStack,
                projectionMatrix,
                partialTick,
                camera,
                isFoggy,
                skyFogSetup
        );

        // When the pipeline reports false, vanilla runs after it as well.
        if (consumedSky) {
            // Skip vanilla sky rendering once the pipeline has handled the sky.
            ci.cancel();
        }
    }
}
