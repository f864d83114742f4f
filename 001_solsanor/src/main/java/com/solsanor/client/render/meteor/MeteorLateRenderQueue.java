/*
 * Defers world draws while ShaderCompat reports a shader pack active, then replays them later with
 * the matrices captured at deferral. defer snapshots the level, the pose and normal matrices, and
 * the projection and model-view matrices alongside the draw callback. replay saves GL and
 * RenderSystem state, runs each entry whose level still matches the client's, and restores
 * everything in finally. The static queue, the shared BEAMS buffer source and the replaying flag
 * tie these together. Callers use beginFrame at the start of a frame, defer while rendering, then
 * replay.
 */
package com.solsanor.client.render.meteor;

import com.solsanor.client.compat.ShaderCompat;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public final class MeteorLateRenderQueue {

    /**
     * Every matrix is copied when queued, so later pushes or changes to the live pose stack and
     * RenderSystem cannot alter what replay draws.
     */
    private record Draw(
            ClientLevel world, Matrix4f pose, Matrix3f normal,
            Matrix4f projection, Matrix4f modelView, Consumer<PoseStack> draw
    ) {}

    /**
     * Holds at most 32 entries, because defer stops adding at that size, and is emptied by
     * beginFrame and at the end of replay.
     */
    private static final List<Draw> QUEUE = new ArrayList<>();
    /**
     * One buffer source, starting at 16384 bytes, shared by every beam draw on both the direct
     * path and the replay path.
     */
    private static final MultiBufferSource.BufferSource BEAMS =
            MultiBufferSource.m_109898_(new BufferBuilder(16384));
    /**
     * True only inside replay's try block; while it is set, defer returns false so a replayed
     * callback draws instead of queueing itself again.
     */
    private static boolean replaying;

    private MeteorLateRenderQueue() {}

    public static void beginFrame() {
        // Clearing during replay would change the list that replay's for loop is iterating.
        if (!replaying) QUEUE.clear();
    }

    // With a shader pack active, draws are queued for a later replay; during the shadow pass
    // or once the queue is full they are swallowed without drawing.
    static boolean defer(PoseStack pose, Consumer<PoseStack> draw) {
        // A false result tells the caller to draw immediately, with its own pose stack.
        if (replaying || !ShaderCompat.active()) return false;
        // Entries 0 through 31 are kept; the 33rd call in a frame still returns true but stores
        // nothing, so that draw is dropped.
        if (ShaderCompat.shadowPass() || QUEUE.size() >= 32) return true;
        QUEUE.add(new Draw(
                Minecraft.m_91087_().f_91073_,
                new Matrix4f(pose.m_85850_().m_252922_()),
                new Matrix3f(pose.m_85850_().m_252943_()),
                new Matrix4f(RenderSystem.getProjectionMatrix()),
                new Matrix4f(RenderSystem.getModelViewMatrix()),
                draw));
        return true;
    }

    /**
     * quad writes its vertices here, whether it is running directly or inside replay.
     */
    static MultiBufferSource.BufferSource beamBuffers() {
        return BEAMS;
    }

    public static void replay() {
        // With nothing queued, GL state is not touched at all.
        if (QUEUE.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        // The level may be gone, or the shader pack turned off, between defer and replay; in that
        // case the entries are discarded without drawing.
        if (mc.f_91073_ == null || !ShaderCompat.active()) {
            QUEUE.clear();
            return;
        }

        // These RenderSystem values and the raw GL queries below are exactly what finally puts
        // back after the draws have changed them.
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting sorting = RenderSystem.getVertexSorting();
        ShaderInstance shader = RenderSystem.getShader();
        float[] color = RenderSystem.getShaderColor().clone();

        int drawFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int readFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean mask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        int srcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        int dstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int srcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        int dstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        int equationRgb = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
        int equationAlpha = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
        int[] viewport = new int[4];
        int[] scissors = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, scissors);
        // Twelve shader texture slots are saved and restored one by one.
        int[] textures = new int[12];
        for (int i = 0; i < textures.length; i++) {
            textures[i] = RenderSystem.getShaderTexture(i);
        }
        // GL reports the four color write flags as bytes; any nonzero byte is read back as true
        // when restoring.
        ByteBuffer colorMask = BufferUtils.createByteBuffer(4);
        GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, colorMask);

        // Paired with the m_85849_ call in finally so the model-view stack depth is unchanged
        // afterwards.
        RenderSystem.getModelViewStack().m_85836_();
        // Set before try so that finally always clears it, even if a draw throws.
        replaying = true;
        try {
            // Sets a fixed baseline for every queued draw: scissor off, depth test with LEQUAL,
            // all color channels written, white shader color.
            mc.m_91385_().m_83947_(true);
            RenderSystem.disableScissor();
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

            for (Draw draw : QUEUE) {
                // Skips entries queued for a different level, for example after a level change
                // between defer and replay.
                if (draw.world != mc.f_91073_) continue;
                // The draw's own projection is used with f_276450_ sorting; the saved projection
                // and sorting come back in finally.
                RenderSystem.setProjectionMatrix(draw.projection, VertexSorting.f_276450_);
                RenderSystem.getModelViewStack().m_85850_().m_252922_().set(draw.modelView);
                RenderSystem.applyModelViewMatrix();
                // A fresh stack seeded with the captured pose and normal matrices gives the
                // callback the same transform it would have had at deferral time.
                PoseStack pose = new PoseStack();
                pose.m_85850_().m_252922_().set(draw.pose);
                pose.m_85850_().m_252943_().set(draw.normal);
                draw.draw.accept(pose);
                // Runs on the shared beam buffers once per entry, while that entry's projection
                // and model-view are still applied.
                BEAMS.m_109911_();
            }
        } finally {
            replaying = false;
            // Clearing in finally keeps an entry that threw from being replayed again next time.
            QUEUE.clear();
            RenderSystem.getModelViewStack().m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(projection, sorting);
            RenderSystem.setShader(() -> shader);
            for (int i = 0; i < textures.length; i++) {
                RenderSystem.setShaderTexture(i, textures[i]);
            }
            RenderSystem.setShaderColor(color[0], color[1], color[2], color[3]);
            RenderSystem.colorMask(colorMask.get(0) != 0, colorMask.get(1) != 0, colorMask.get(2) != 0, colorMask.get(3) != 0);
            RenderSystem.depthMask(mask);
            RenderSystem.depthFunc(depthFunc);
            if (depth) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
            if (blend) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
            RenderSystem.blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
            GL20.glBlendEquationSeparate(equationRgb, equationAlpha);
            if (cull) RenderSystem.enableCull(); else RenderSystem.disableCull();
            if (scissor) RenderSystem.enableScissor(scissors[0], scissors[1], scissors[2], scissors[3]);
            else RenderSystem.disableScissor();
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFbo);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFbo);
            RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            // The program is rebound last, after setShader, so the GL program active before replay
            // is the one left in place.
            GL20.glUseProgram(program);
        }
    }
}
