/*
 * Tints only the sky while a shader pack is active, by rebuilding a sky mask from the scene's
 * depth after compositing and then tinting the main target through it. Each call to render first
 * fills depth from the main target. A mask pass then writes resolved from that depth, blended with
 * the history mask reprojected through last frame's view-projection. A tint pass then blends the
 * tint into the main target through resolved, after which history and resolved swap roles. The
 * previous* fields decide whether the history may be reused. Setting previousLevel to null is the
 * shared way beginFrame, registerShaders, reset and the early exits force the next frame to start
 * with no history.
 */
package com.solsanor.client.render.level;

import com.solsanor.client.compat.ShaderCompat;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.com.bunkercore.client.SkyLateRenderState;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;

/**
 * Reconstructs a sky mask from the scene depth while a shader pack is active and tints
 * the main target through it.
 */
@Mod.EventBusSubscriber(modid = "solsanor", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class BloodMoonSkyTintRenderer {
    private static ShaderInstance maskShader;
    private static ShaderInstance tintShader;
    /**
     * Sized to match the main target; ensureTargets rebuilds all three targets whenever that size
     * changes.
     */
    private static TextureTarget depth;
    /**
     * A pair that swaps roles: resolved is written this frame while history holds last frame's
     * mask.
     */
    private static TextureTarget history, resolved;
    private static ClientLevel previousLevel;
    private static Vec3 previousCamera;
    private static Matrix4f previousViewProjection;
    /**
     * In System.nanoTime units, used for the 500 ms reuse limit and the decay of the history
     * weight.
     */
    private static long previousFrame;
    private static boolean previousPackActive;

    private BloodMoonSkyTintRenderer() {}

    private static final float[] BLOOD_TINT = {0.11F, 0.007F, 0.012F, 0.78F};

    /**
     * History is dropped when the shader pack is turned on or off, or when no tint applies this
     * frame, so an old mask is not blended in once the tint comes back.
     */
    public static void beginFrame() {
        boolean active = ShaderCompat.active();
        if (active != previousPackActive
                || !BloodMoonSkyIntegration.isShaderSkyTintActive(Minecraft.m_91087_().f_91073_, 1.0F)) {
            previousLevel = null;
        }
        previousPackActive = active;
    }

    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) throws IOException {
        // Freshly loaded shaders start with no history.
        previousLevel = null;
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(), new ResourceLocation("solsanor", "blood_moon_sky_mask"), DefaultVertexFormat.f_85817_),
                loaded -> maskShader = loaded
        );
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(), new ResourceLocation("solsanor", "blood_moon_sky_tint"), DefaultVertexFormat.f_85817_),
                loaded -> tintShader = loaded
        );
    }

    /**
     * Uses the fixed blood-moon tint.
     */
    public static void render(ClientLevel level, Matrix4f view, Matrix4f projection, Vec3 camera, float opacity) {
        render(level, view, projection, camera, opacity, BLOOD_TINT);
    }

    public static void render(ClientLevel level, Matrix4f view, Matrix4f projection, Vec3 camera, float opacity, float[] tintRGBA) {
        // Each early exit also drops the history, so the mask builds from scratch when the tint
        // resumes.
        if (tintRGBA == null || !ShaderCompat.active() || maskShader == null || tintShader == null) {
            previousLevel = null;
            return;
        }

        // Build the sky mask from scene depth (blended with last frame's mask), then tint
        // the whole main target through that mask.
        SkyLateRenderState.prepareMainTargetPass(new Matrix4f(), new Matrix4f());
        try {
            RenderTarget main = Minecraft.m_91087_().m_91385_();
            // Rebuilds the targets on a resize, which also drops the history through reset.
            ensureTargets(main.f_83915_, main.f_83916_);
            depth.m_83945_(main);

            long now = System.nanoTime();
            // History is reused only for the same level, when earlier matrices exist, when the
            // camera measure against its last position is under 16, and when under half a second
            // has passed.
            boolean valid = previousLevel == level && previousCamera != null && previousViewProjection != null
                    && camera.m_82557_(previousCamera) < 16.0D && now - previousFrame < 500_000_000L;
            // The weight is exp(-dt / 180 ms), capped at 0.96: a 16.7 ms frame gives about 0.91,
            // and the cap applies below about 7.3 ms; invalid history gives weight 0.
            float weight = valid ? (float) Math.min(0.96D, Math.exp(-(now - previousFrame) / 180_000_000.0D)) : 0.0F;
            Vec3 delta = valid ? camera.m_82546_(previousCamera) : Vec3.f_82478_;

            // Blending is turned off for the mask pass, so each mask pixel is replaced outright
            // rather than mixed with the old contents of resolved.
            resolved.m_83947_(true);
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableBlend();
            GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_FUNC_ADD);
            RenderSystem.setShader(() -> maskShader);
            maskShader.m_173350_("SceneDepth", depth.m_83980_());
            maskShader.m_173350_("History", history.m_83975_());
            // The shader receives inverse matrices so it can rebuild view positions from depth,
            // and the previous view-projection, or identity when invalid, to find each pixel in
            // history.
            maskShader.m_173356_("InverseProjection").m_5679_(new Matrix4f(projection).invert());
            maskShader.m_173356_("InverseView").m_5679_(new Matrix4f(view).invert());
            maskShader.m_173356_("PreviousViewProjection").m_5679_(valid ? previousViewProjection : new Matrix4f());
            maskShader.m_173356_("CameraDelta").m_5889_((float) delta.f_82479_, (float) delta.f_82480_, (float) delta.f_82481_);
            maskShader.m_173356_("HistoryWeight").m_5985_(weight);
            fullscreen();

            // The tint pass writes back into the main target, reading the mask just written to
            // resolved.
            main.m_83947_(true);
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.setShader(() -> tintShader);
            tintShader.m_173350_("SkyMask", resolved.m_83975_());
            // Only the alpha is scaled by opacity, so the blood tint at opacity 0.5 uses alpha
            // 0.78 × 0.5 = 0.39.
            tintShader.m_173356_("SkyTint").m_5805_(tintRGBA[0], tintRGBA[1], tintRGBA[2], tintRGBA[3] * opacity);
            fullscreen();

            // Swapping makes this frame's mask next frame's history without a copy.
            TextureTarget swap = history;
            history = resolved;
            resolved = swap;
            // Stored as projection × view, the same order the next frame's mask pass uses to
            // reproject into this frame.
            previousViewProjection = new Matrix4f(projection).mul(view);
            previousCamera = camera;
            previousLevel = level;
            previousFrame = now;
        } finally {
            SkyLateRenderState.finishMainTargetPass();
        }
    }

    private static void ensureTargets(int width, int height) {
        // Only depth's size is checked, because all three targets are always created together at
        // the same size.
        if (depth != null && depth.f_83915_ == width && depth.f_83916_ == height) return;
        reset();
        // Created with a depth attachment, unlike the two mask targets.
        depth = new TextureTarget(width, height, true, Minecraft.f_91002_);
        history = maskTarget(width, height);
        resolved = maskTarget(width, height);
    }

    private static TextureTarget maskTarget(int width, int height) {
        TextureTarget target = new TextureTarget(width, height, false, Minecraft.f_91002_);
        RenderSystem.bindTexture(target.m_83975_());
        // Replaces the target's colour storage with a two-channel half-float format, so the mask
        // can hold fractional values.
        GL11.glTexImage2D(
                GL11.GL_TEXTURE_2D,
                0,
                org.lwjgl.opengl.GL30.GL_RG16F,
                width,
                height,
                0,
                org.lwjgl.opengl.GL30.GL_RG,
                GL11.GL_FLOAT,
                (ByteBuffer) null
        );
        // Two-channel float storage for the mask and its history.
        target.m_83936_(GL11.GL_LINEAR);
        // The new target is cleared to zero, so a first history read before any mask is written
        // samples zero.
        target.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
        target.m_83954_(Minecraft.f_91002_);
        target.m_83947_(false);
        target.m_83949_();
        return target;
    }

    /**
     * Draws one quad over clip space, with UVs from 0 to 1 matching its corners, using whichever
     * shader was set just before.
     */
    private static void fullscreen() {
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buffer.m_5483_(-1.0,-1.0,0.0).m_7421_(0.0F,0.0F).m_5752_();
        buffer.m_5483_( 1.0,-1.0,0.0).m_7421_(1.0F,0.0F).m_5752_();
        buffer.m_5483_( 1.0, 1.0,0.0).m_7421_(1.0F,1.0F).m_5752_();
        buffer.m_5483_(-1.0, 1.0,0.0).m_7421_(0.0F,1.0F).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * Releases all three targets and clears the history state. It is called from ensureTargets
     * before reallocating, and through BloodMoonEmissiveRenderer.reset.
     */
    public static void reset() {
        if (depth != null) { depth.m_83930_(); depth = null; }
        if (history != null) { history.m_83930_(); history = null; }
        if (resolved != null) { resolved.m_83930_(); resolved = null; }
        previousLevel = null;
        previousCamera = null;
        previousViewProjection = null;
        previousFrame = 0L;
    }
}
