// Stand-in for Minecraft's RenderSystem (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Holds the render state the project sets and reads back; nothing is drawn. */
public class RenderSystem {
    private static final Thread RENDER_THREAD = Thread.currentThread();
    private static final Queue<Runnable> RECORDED = new ArrayDeque<>();
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final float[] shaderFogColor = {0.0F, 0.0F, 0.0F, 0.0F};
    private static final int[] shaderTextures = new int[12];
    private static final Vector3f[] shaderLightDirections = {new Vector3f(), new Vector3f()};
    private static final PoseStack modelViewStack = new PoseStack();
    private static Matrix4f modelViewMatrix = new Matrix4f();
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static Matrix4f textureMatrix = new Matrix4f();
    private static Matrix3f inverseViewRotationMatrix = new Matrix3f();
    private static VertexSorting vertexSorting = VertexSorting.f_276450_;
    private static ShaderInstance shader;
    private static float shaderFogStart;
    private static float shaderFogEnd = 1.0F;
    private static FogShape shaderFogShape = FogShape.SPHERE;
    private static boolean blend;
    private static boolean depthTest;
    private static boolean depthMask = true;
    private static boolean cull = true;
    private static boolean scissor;
    private static int depthFunc = 515;
    private static int activeTexture;
    private static final int[] blendFunc = {770, 771, 1, 0};
    private static final boolean[] colorMask = {true, true, true, true};
    private static final float[] clearColor = new float[4];
    private static final int[] viewport = new int[4];

    public static boolean isOnRenderThread() { return Thread.currentThread() == RENDER_THREAD; }

    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) throw new IllegalStateException("Rendersystem called from wrong thread");
    }

    /**
     * Calls are only queued here and never run; Minecraft's RenderSystem replays this queue on the
     * render thread.
     */
    public static void recordRenderCall(Runnable call) { RECORDED.add(call); }


    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static void defaultBlendFunc() { blendFuncSeparate(770, 771, 1, 0); }

    public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        blendFunc[0] = srcRgb;
        blendFunc[1] = dstRgb;
        blendFunc[2] = srcAlpha;
        blendFunc[3] = dstAlpha;
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcRgb, GlStateManager.DestFactor dstRgb,
                                         GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
        blendFuncSeparate(srcRgb.value, dstRgb.value, srcAlpha.value, dstAlpha.value);
    }

    public static void enableDepthTest() { depthTest = true; }
    public static void disableDepthTest() { depthTest = false; }
    public static void depthMask(boolean mask) { depthMask = mask; }
    public static void depthFunc(int func) { depthFunc = func; }
    public static void enableCull() { cull = true; }
    public static void disableCull() { cull = false; }
    /**
     * Only the flag is kept and the rectangle is ignored, where Minecraft's sets the GL scissor
     * box and enables the scissor test.
     */
    public static void enableScissor(int x, int y, int width, int height) { scissor = true; }
    public static void disableScissor() { scissor = false; }

    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {
        colorMask[0] = r;
        colorMask[1] = g;
        colorMask[2] = b;
        colorMask[3] = a;
    }

    public static void clearColor(float r, float g, float b, float a) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = a;
    }

    public static void viewport(int x, int y, int width, int height) {
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = width;
        viewport[3] = height;
    }

    public static void activeTexture(int texture) { activeTexture = texture; }

    /**
     * Writes the id into shaderTextures at activeTexture minus 33984, clamped into 0 to 11,
     * instead of binding it in GL as Minecraft's does.
     */
    public static void bindTexture(int texture) { shaderTextures[Math.max(0, Math.min(shaderTextures.length - 1, activeTexture - 33984))] = texture; }

    /**
     * Runs the supplier at once on any thread; Minecraft's records the call for the render thread
     * when called from another.
     */
    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }

    public static ShaderInstance getShader() { return shader; }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        setShaderTexture(unit, Minecraft.m_91087_().m_91097_().m_118506_(texture).m_117963_());
    }

    public static void setShaderTexture(int unit, int textureId) {
        if (unit >= 0 && unit < shaderTextures.length) shaderTextures[unit] = textureId;
    }

    public static int getShaderTexture(int unit) {
        return unit >= 0 && unit < shaderTextures.length ? shaderTextures[unit] : 0;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static float[] getShaderColor() { return shaderColor; }

    public static void setShaderFogStart(float start) { shaderFogStart = start; }
    public static float getShaderFogStart() { return shaderFogStart; }
    public static void setShaderFogEnd(float end) { shaderFogEnd = end; }
    public static float getShaderFogEnd() { return shaderFogEnd; }

    public static void setShaderFogColor(float r, float g, float b, float a) {
        shaderFogColor[0] = r;
        shaderFogColor[1] = g;
        shaderFogColor[2] = b;
        shaderFogColor[3] = a;
    }

    public static void setShaderFogColor(float r, float g, float b) { setShaderFogColor(r, g, b, 1.0F); }

    public static float[] getShaderFogColor() { return shaderFogColor; }

    public static void setShaderFogShape(FogShape shape) { shaderFogShape = shape; }
    public static FogShape getShaderFogShape() { return shaderFogShape; }

    public static PoseStack getModelViewStack() { return modelViewStack; }

    public static void applyModelViewMatrix() { modelViewMatrix = new Matrix4f(modelViewStack.m_85850_().m_252922_()); }

    public static Matrix4f getModelViewMatrix() { return modelViewMatrix; }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }

    public static VertexSorting getVertexSorting() { return vertexSorting; }

    public static void setTextureMatrix(Matrix4f matrix) { textureMatrix = new Matrix4f(matrix); }

    public static Matrix4f getTextureMatrix() { return textureMatrix; }

    public static void setInverseViewRotationMatrix(Matrix3f matrix) { inverseViewRotationMatrix = new Matrix3f(matrix); }

    public static Matrix3f getInverseViewRotationMatrix() { return inverseViewRotationMatrix; }
}
