/*
 * Draws the blood-moon disc, and has the shader-pack sky tint and volumetric passes drawn, once
 * the frame has been composited, not during sky rendering. Each frame must call beginFrame first,
 * then capture while the world matrices are current, then renderAfterComposite, which uses the
 * captured Frame once. The pending field carries the copied view and projection from capture to
 * the late pass, and the shader field stays null until the registration callback fills it. reset
 * drops any pending frame and clears the helper renderers' state.
 */
package com.solsanor.client.render.level;

import com.solsanor.client.compat.ShaderCompat;
import com.solsanor.event.data.AllSyncValue;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.com.bunkercore.client.SkyLateRenderState;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;

@Mod.EventBusSubscriber(modid = "solsanor", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class BloodMoonEmissiveRenderer {
    /**
     * The quad is drawn this far along the moon axis, and MOON_QUAD_HALF_SIZE is half its width,
     * so at 100 units out the disc spans about 13.3 units.
     */
    private static final float MOON_DISTANCE = 100.0F;
    private static final float MOON_QUAD_HALF_SIZE = 6.666667F;
    private static ShaderInstance shader;
    /**
     * Set only by capture, and cleared by beginFrame, reset and the first read in
     * renderAfterComposite, so a stale frame is never drawn twice.
     */
    private static Frame pending;

    /**
     * Holds copies of the matrices, so later changes to the live pose stack or projection do not
     * move the late draw.
     */
    private record Frame(ClientLevel level, Matrix4f pose, Matrix4f projection, float partialTick) {}

    private BloodMoonEmissiveRenderer() {}

    @SubscribeEvent
    public static void registerShader(RegisterShadersEvent event) throws IOException {
        // The callback stores the instance only after it loads, so renderAfterComposite skips
        // drawing while shader is still null.
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(), new ResourceLocation("solsanor", "blood_moon_emissive"), DefaultVertexFormat.f_85817_),
                loaded -> shader = loaded
        );
    }

    /**
     * Clears last frame's capture, so a frame that never reaches capture draws nothing, then
     * refreshes the shader-pack state that the later checks read.
     */
    public static void beginFrame() {
        pending = null;
        ShaderCompat.refresh();
        BloodMoonSkyTintRenderer.beginFrame();
    }

    /**
     * True only when the camera has no fog type and, if it follows a living entity, that entity
     * has neither of the two listed effects.
     */
    private static boolean unobscured(Camera camera) {
        return camera.m_167685_() == FogType.NONE
                && (!(camera.m_90592_() instanceof LivingEntity living)
                || (!living.m_21023_(MobEffects.f_19610_) && !living.m_21023_(MobEffects.f_216964_)));
    }

    /**
     * The check is skipped during shadow passes, in fog, or when the view is obscured, and also
     * when neither a blood-moon night nor a shader sky tint applies, so pending stays null.
     */
    public static void capture(PoseStack pose, Matrix4f projection, float partialTick, Camera camera, boolean foggy) {
        Minecraft mc = Minecraft.m_91087_();
        if (ShaderCompat.shadowPass() || foggy || !unobscured(camera)) {
            return;
        }
        if (!BloodMoonSkyIntegration.isBloodMoonNight(mc.f_91073_)
                && !BloodMoonSkyIntegration.isShaderSkyTintActive(mc.f_91073_, partialTick)) {
            return;
        }
        // Only the last pose on the stack is copied, because it is the view that the late pass
        // reprojects from.
        pending = new Frame(mc.f_91073_, new Matrix4f(pose.m_85850_().m_252922_()), new Matrix4f(projection), partialTick);
    }

    public static void renderAfterComposite() {
        Frame frame = pending;
        pending = null;
        Minecraft mc = Minecraft.m_91087_();
        // The level check drops a frame captured before the client switched levels.
        if (frame == null || shader == null || frame.level() != mc.f_91073_ || ShaderCompat.shadowPass() || !unobscured(mc.f_91063_.m_109153_())) {
            return;
        }
        boolean blood = BloodMoonSkyIntegration.isBloodMoonNight(mc.f_91073_);
        float[] tint = blood
                ? BloodMoonSkyIntegration.bloodMoonTint()
                : BloodMoonSkyIntegration.activeShaderSkyTint(mc.f_91073_, frame.partialTick());
        if (tint == null) {
            return;
        }
        // On a blood-moon night, opacity is 1 minus the level's value at the captured partial
        // tick, so a value of 0.4 gives 0.6; the acid-rain tint always uses 1.
        float opacity = blood ? 1.0F - mc.f_91073_.m_46722_(frame.partialTick()) : 1.0F;
        if (ShaderCompat.active()) {
            BloodMoonSkyTintRenderer.render(
                    mc.f_91073_,
                    frame.pose(),
                    frame.projection(),
                    mc.f_91063_.m_109153_().m_90583_(),
                    opacity,
                    tint
            );
        }
        // The acid-rain tint ends here, because only a blood moon also gets volumetrics and the
        // moon disc.
        if (!blood) {
            return;
        }
        // With almost no opacity, the volumetrics and disc are skipped, though the sky tint above
        // was already drawn.
        if (opacity <= 0.001F) {
            return;
        }
        // Uses the same rotation as moonPose below but without the view, so the volumetric light
        // points along the axis where the disc is drawn.
        Matrix4f moonRotation = new Matrix4f().rotateY(-1.5707964F)
                .rotateX(mc.f_91073_.m_46942_(frame.partialTick()) * ((float) Math.PI * 2.0F));
        Vector3f moonDirection = moonRotation.transformDirection(new Vector3f(0.0F, -1.0F, 0.0F)).normalize();
        BloodMoonVolumetricRenderer.render(
                mc.f_91073_,
                frame.pose(),
                frame.projection(),
                mc.f_91063_.m_109153_().m_90583_(),
                moonDirection,
                opacity,
                frame.partialTick()
        );

        Matrix4f moonPose = new Matrix4f(frame.pose()).rotateY(-1.5707964F)
                .rotateX(mc.f_91073_.m_46942_(frame.partialTick()) * ((float) Math.PI * 2.0F));
        float distance = MOON_DISTANCE;
        float size = MOON_QUAD_HALF_SIZE;
        // floorMod keeps the phase in 0..7 even for a negative value, which becomes 7 for -1; it
        // then picks column phase % 4 and row phase / 4, so phase 6 uses cell (2, 1).
        int phase = Math.floorMod(AllSyncValue.Instance.moonPhase(), 8);
        SkyLateRenderState.prepareMainTargetPass(frame.projection(), new Matrix4f());
        // The finally block ensures finishMainTargetPass runs even if a draw call throws, so the
        // shared render state set up by prepareMainTargetPass is always restored.
        try {
            RenderTarget target = mc.m_91385_();
            RenderSystem.viewport(0, 0, target.f_83917_, target.f_83918_);
            // Both the colour and the alpha blend equations are set to add, so the disc does not
            // inherit whatever equation an earlier pass left.
            GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_FUNC_ADD);
            RenderSystem.setShader(() -> shader);
            RenderSystem.setShaderTexture(0, BloodMoonTextureManager.getTextureLocation());
            shader.m_173356_("MoonCell").m_7971_(phase % 4, phase / 4);
            shader.m_173356_("MoonOpacity").m_5985_(opacity);

            BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
            // The quad lies flat at y = -distance in the rotated frame, and its u coordinate runs
            // from 1 at -x to 0 at +x, so the texture is mirrored horizontally.
            buffer.m_252986_(moonPose, -size, -distance, size).m_7421_(1.0F, 1.0F).m_5752_();
            buffer.m_252986_(moonPose, size, -distance, size).m_7421_(0.0F, 1.0F).m_5752_();
            buffer.m_252986_(moonPose, size, -distance, -size).m_7421_(0.0F, 0.0F).m_5752_();
            buffer.m_252986_(moonPose, -size, -distance, -size).m_7421_(1.0F, 0.0F).m_5752_();
            BufferUploader.m_231202_(buffer.m_231175_());
        } finally {
            SkyLateRenderState.finishMainTargetPass();
        }
    }

    /**
     * Also called when a blood moon ends, through BloodMoonSkyIntegration, so the volumetric and
     * sky-tint targets do not outlive the event.
     */
    public static void reset() {
        pending = null;
        BloodMoonVolumetricRenderer.reset();
        BloodMoonSkyTintRenderer.reset();
    }
}
