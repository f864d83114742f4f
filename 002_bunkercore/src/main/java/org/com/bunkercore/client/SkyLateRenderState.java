/*
 * Saves the client's GL and render-system state, switches to a fixed setup for drawing over the
 * main render target, and later puts the saved state back. prepareMainTargetPass captures a State
 * and pushes it on a shared stack. It then applies blending, a LEQUAL depth test without depth
 * writes, no culling, the given projection and the world pose. finishMainTargetPass pops the
 * newest State and restores it, so calls must be paired, made on the render thread, and nested
 * last-in-first-out. Restoring resets both the real GL state and the render system's cached
 * copies, so later drawing sees matching values.
 */
package org.com.bunkercore.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.BlendMode;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;

import org.com.bunkercore.mixin.SkyBlendStateAccess;
import org.com.bunkercore.mixin.SkyShaderStateAccess;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

public final class SkyLateRenderState {
    /**
     * Stack of saved states, one per open pass. Both public methods assert the render thread
     * before touching it, and it has no locking.
     */
    private static final ArrayDeque<State> STATES = new ArrayDeque<>();

    private SkyLateRenderState() {}

    public static void prepareMainTargetPass(Matrix4f projection, Matrix4f worldPose) {
        RenderSystem.assertOnRenderThread();
        // Constructing State reads the current GL and render-system values, so it has to happen
        // before any of the changes below.
        State state = new State();
        STATES.push(state);

        try {
            // Any step in this try may fail; the catch undoes whatever was already applied by
            // restoring the state captured just above.
            Minecraft.m_91087_().m_91385_().m_83947_(false);
            RenderSystem.disableScissor();

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.depthMask(false);
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.disableCull();

            RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
            // pushedPose is set only after m_85836_ returns, so restore calls m_85849_ only when
            // this push really happened. A failure before it leaves the model-view stack alone.
            RenderSystem.getModelViewStack().m_85836_();
            state.pushedPose = true;
            RenderSystem.getModelViewStack().m_85850_().m_252922_().set(worldPose);
            RenderSystem.applyModelViewMatrix();
        } catch (RuntimeException | Error failure) {
            // The failed state is taken off the stack so a later finishMainTargetPass cannot
            // restore it a second time. A failure during restore is attached as suppressed, so the
            // original error is the one rethrown.
            STATES.pop();
            try {
                state.restore();
            } catch (RuntimeException | Error restoreFailure) {
                failure.addSuppressed(restoreFailure);
            }
            throw failure;
        }
    }

    public static void finishMainTargetPass() {
        RenderSystem.assertOnRenderThread();
        // With no saved state, for example after prepareMainTargetPass threw, this does nothing
        // instead of failing.
        if (!STATES.isEmpty()) {
            STATES.pop().restore();
        }
    }

    /**
     * Snapshot of the state to put back. Java runs the field initializers, which make most of the
     * GL queries, before the constructor body, so every value is read at construction time in
     * declaration order.
     */
    private static final class State {
        final int drawFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        final int readFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        final int renderbuffer = GL11.glGetInteger(GL30.GL_RENDERBUFFER_BINDING);
        final int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        final int vao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        final int arrayBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
        final int elementBuffer = GL11.glGetInteger(GL15.GL_ELEMENT_ARRAY_BUFFER_BINDING);

        final boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        final boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        final boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        final boolean scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);

        final boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        final int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        final int srcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        final int dstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        final int srcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        final int dstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        final int rgbEquation = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
        final int alphaEquation = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);

        final int[] viewport = new int[4];
        final int[] scissorBox = new int[4];
        final boolean[] colorMask = new boolean[4];

        /**
         * Read before the constructor loop switches units, so the loop can return to the unit that
         * was active.
         */
        final int activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        /**
         * Per-unit snapshots for texture units 0 to 11: the real GL 2D binding and the render
         * system's shader texture id.
         */
        final int[] textures = new int[12];
        final int[] shaderTextures = new int[12];

        final ShaderInstance shader = RenderSystem.getShader();
        /**
         * Caches kept inside the render system, read through the mixin accessors so that restore
         * can leave them consistent with the program it rebinds.
         */
        final int cachedProgram = SkyShaderStateAccess.bunkercore$getLastProgramId();
        final ShaderInstance cachedShader = SkyShaderStateAccess.bunkercore$getLastAppliedShader();
        final BlendMode cachedBlend = SkyBlendStateAccess.bunkercore$getLastApplied();

        final float[] shaderColor = RenderSystem.getShaderColor().clone();
        final float[] fogColor = RenderSystem.getShaderFogColor().clone();
        final float fogStart = RenderSystem.getShaderFogStart();
        final float fogEnd = RenderSystem.getShaderFogEnd();
        final FogShape fogShape = RenderSystem.getShaderFogShape();
        final Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        final VertexSorting sorting = RenderSystem.getVertexSorting();
        final Matrix4f modelView = new Matrix4f(RenderSystem.getModelViewMatrix());
        final Matrix4f textureMatrix = new Matrix4f(RenderSystem.getTextureMatrix());
        final Matrix3f inverseView = new Matrix3f(RenderSystem.getInverseViewRotationMatrix());
        /**
         * Set by prepareMainTargetPass after the model-view push; while false, restore does not
         * pop the stack.
         */
        boolean pushedPose;

        State() {
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
            GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, scissorBox);
            // The colour mask comes back as four bytes. A stack allocation avoids a heap buffer
            // and is released when the try block ends.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                ByteBuffer buffer = stack.malloc(4);
                GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, buffer);
                for (int channel = 0; channel < 4; channel++) {
                    colorMask[channel] = buffer.get(channel) != 0;
                }
            }
            for (int unit = 0; unit < textures.length; unit++) {
                selectTexture(GL13.GL_TEXTURE0 + unit);
                textures[unit] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
                shaderTextures[unit] = RenderSystem.getShaderTexture(unit);
            }
            selectTexture(activeTexture);
        }

        void restore() {
            if (pushedPose) {
                RenderSystem.getModelViewStack().m_85849_();
            }
            // applyModelViewMatrix copies the stack's pose into the render system, and the saved
            // matrix is then written over it. The captured model-view wins even if the stack's top
            // differs.
            RenderSystem.applyModelViewMatrix();
            RenderSystem.getModelViewMatrix().set(modelView);
            RenderSystem.setProjectionMatrix(projection, sorting);
            RenderSystem.setTextureMatrix(textureMatrix);
            RenderSystem.setInverseViewRotationMatrix(inverseView);
            RenderSystem.setShader(() -> shader);
            GlStateManager._glUseProgram(program);
            // The cached program id is kept only if it equals the program just bound; otherwise -1
            // is stored. For example, cached 7 with program 9 gives -1, so the cache no longer
            // names a program that is not bound.
            SkyShaderStateAccess.bunkercore$setLastProgramId(cachedProgram == program ? cachedProgram : -1);
            // Likewise, the cached shader is kept only when its m_108943_ value equals the bound
            // program; otherwise it is cleared to null.
            SkyShaderStateAccess.bunkercore$setLastAppliedShader(cachedShader != null
                    && cachedShader.m_108943_() == program ? cachedShader : null);
            // The render system skips a state call whose value matches its cache. Each flag is
            // therefore first set to its opposite and then to the saved value. The second call
            // always differs from the cache and reaches GL, leaving GL and the cache in agreement.
            if (blend) {
                RenderSystem.disableBlend();
                RenderSystem.enableBlend();
            } else {
                RenderSystem.enableBlend();
                RenderSystem.disableBlend();
            }
            if (depth) {
                RenderSystem.disableDepthTest();
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.enableDepthTest();
                RenderSystem.disableDepthTest();
            }
            if (cull) {
                RenderSystem.disableCull();
                RenderSystem.enableCull();
            } else {
                RenderSystem.enableCull();
                RenderSystem.disableCull();
            }
            // The same trick for values: the first call uses a function different from the saved
            // one (LEQUAL when the saved one is ALWAYS, otherwise ALWAYS), so the second call
            // always differs from the cache.
            RenderSystem.depthFunc(depthFunc == GL11.GL_ALWAYS ? GL11.GL_LEQUAL : GL11.GL_ALWAYS);
            RenderSystem.depthFunc(depthFunc);
            RenderSystem.depthMask(!depthMask);
            RenderSystem.depthMask(depthMask);
            RenderSystem.colorMask(
                    !colorMask[0], !colorMask[1], !colorMask[2], !colorMask[3]);
            RenderSystem.colorMask(
                    colorMask[0], colorMask[1], colorMask[2], colorMask[3]);
            // Only the RGB source factor is flipped, between ONE and ZERO. That is enough to make
            // the first call differ from the saved factors.
            RenderSystem.blendFuncSeparate(
                    srcRgb == GL11.GL_ONE ? GL11.GL_ZERO : GL11.GL_ONE,
                    dstRgb,
                    srcAlpha,
                    dstAlpha);
            RenderSystem.blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
            // The blend equations go straight to GL, and the cached blend mode is put back
            // afterwards to match what was captured.
            GL20.glBlendEquationSeparate(rgbEquation, alphaEquation);
            SkyBlendStateAccess.bunkercore$setLastApplied(cachedBlend);
            // The scissor box is applied on both branches, so it comes back even when the test
            // stays disabled.
            if (scissor) {
                RenderSystem.disableScissor();
                RenderSystem.enableScissor(
                        scissorBox[0], scissorBox[1], scissorBox[2], scissorBox[3]);
            } else {
                RenderSystem.enableScissor(
                        scissorBox[0], scissorBox[1], scissorBox[2], scissorBox[3]);
                RenderSystem.disableScissor();
            }
            RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            RenderSystem.setShaderColor(
                    shaderColor[0], shaderColor[1], shaderColor[2], shaderColor[3]);
            RenderSystem.setShaderFogColor(
                    fogColor[0], fogColor[1], fogColor[2], fogColor[3]);
            RenderSystem.setShaderFogStart(fogStart);
            RenderSystem.setShaderFogEnd(fogEnd);
            RenderSystem.setShaderFogShape(fogShape);

            // m_231208_ runs before the vertex array and buffers are rebound with direct
            // GlStateManager calls.
            BufferUploader.m_231208_();
            GlStateManager._glBindVertexArray(vao);
            GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, arrayBuffer);
            // In GL the element buffer binding is stored in the bound vertex array object, so it
            // is rebound only when a nonzero vertex array was captured.
            if (vao != 0) {
                GlStateManager._glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, elementBuffer);
            }
            GlStateManager._glBindRenderbuffer(GL30.GL_RENDERBUFFER, renderbuffer);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFbo);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFbo);

            // Each unit is set through the render system and also with direct GL calls, so the
            // real binding matches even when the render system's cache already held the value.
            for (int unit = 0; unit < textures.length; unit++) {
                selectTexture(GL13.GL_TEXTURE0 + unit);
                RenderSystem.bindTexture(textures[unit]);
                RenderSystem.setShaderTexture(unit, shaderTextures[unit]);
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures[unit]);
            }
            // Finally the unit that was originally active is selected again and its 2D texture
            // bound once more.
            selectTexture(activeTexture);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures[activeTexture - GL13.GL_TEXTURE0]);
        }

        /**
         * Changes the active unit in GL and in the render system together, so the two agree.
         */
        private static void selectTexture(int glTexture) {
            GL13.glActiveTexture(glTexture);
            RenderSystem.activeTexture(glTexture);
        }
    }
}
