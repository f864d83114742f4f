/*
 * Wraps another vertex consumer and forwards every call to it, multiplying the green and blue
 * parts of each colour it receives by a fixed factor, so geometry drawn through it comes out
 * reddened. Red and alpha pass through unchanged, as do position, texture, overlay, light and
 * normal data. Chaining calls return the wrapper rather than the delegate, so a vertex built by
 * chained calls stays inside the wrapper. The delegate is the only state held.
 */
package com.solsanor.client.render.entity.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.nio.ByteBuffer;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class BloodMoonVertexConsumer implements VertexConsumer {
    /**
     * Applies to green and blue only, so white (255,255,255) becomes (255,51,51).
     */
    private static final float CHANNEL_SCALE = 0.2F;
    /**
     * Receives every call made on this wrapper; the wrapper keeps no buffered data of its own.
     */
    private final VertexConsumer delegate;

    public BloodMoonVertexConsumer(VertexConsumer delegate) {
        this.delegate = delegate;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.delegate.m_5483_(x, y, z);
        // Returning this instead of the delegate's result keeps the next chained call, such as the
        // colour, going through the tint.
        return this;
    }

    @Override
    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        this.delegate.m_252986_(pose, x, y, z);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        // The scaled integer channels are truncated, so g = 200 gives 40 and g = 7 gives 1.4,
        // which becomes 1. Scaling only shrinks values, so no clamping is needed.
        this.delegate.m_6122_(r, (int) ((float) g * CHANNEL_SCALE), (int) ((float) b * CHANNEL_SCALE), a);
        return this;
    }

    @Override
    public VertexConsumer m_85950_(float r, float g, float b, float a) {
        // The float form of the same colour call applies the same factor without truncation, so
        // 1.0 becomes 0.2.
        this.delegate.m_85950_(r, g * CHANNEL_SCALE, b * CHANNEL_SCALE, a);
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float x, float y) {
        this.delegate.m_7421_(x, y);
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int x, int y) {
        this.delegate.m_7122_(x, y);
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int overlay) {
        this.delegate.m_86008_(overlay);
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int x, int y) {
        this.delegate.m_7120_(x, y);
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int light) {
        this.delegate.m_85969_(light);
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        this.delegate.m_5601_(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer m_252939_(Matrix3f pNormal, float pX, float pY, float pZ) {
        this.delegate.m_252939_(pNormal, pX, pY, pZ);
        return this;
    }

    @Override
    public void m_5752_() {
        // Forwarded unchanged; it returns nothing, so no wrapper needs to be handed back.
        this.delegate.m_5752_();
    }

    @Override
    public void m_7404_(int r, int g, int b, int a) {
        // This colour is scaled the same way as per-vertex colours, so it is tinted too.
        this.delegate.m_7404_(r, (int) ((float) g * CHANNEL_SCALE), (int) ((float) b * CHANNEL_SCALE), a);
    }

    @Override
    public void m_141991_() {
        this.delegate.m_141991_();
    }

    @Override
    public void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v, int overlay, int light, float nx, float ny, float nz) {
        // In the all-in-one vertex call, only the g and b arguments change; position, uv, overlay,
        // light and normal go through as given.
        this.delegate.m_5954_(x, y, z, r, g * CHANNEL_SCALE, b * CHANNEL_SCALE, a, u, v, overlay, light, nx, ny, nz);
    }

    @Override
    public VertexConsumer misc(VertexFormatElement element, int... rawData) {
        // The raw element data passes through unscaled, so any colour packed this way is not
        // tinted.
        this.delegate.misc(element, rawData);
        return this;
    }

    @Override
    public void m_85987_(PoseStack.Pose poseEntry, BakedQuad quad, float r, float g, float b, int light, int overlay) {
        // For quads, the r, g, b values passed here are scaled before the delegate applies them.
        this.delegate.m_85987_(poseEntry, quad, r, g * CHANNEL_SCALE, b * CHANNEL_SCALE, light, overlay);
    }

    @Override
    public void m_85995_(PoseStack.Pose poseEntry, BakedQuad quad, float[] brightness, float r, float g, float b, int[] lights, int overlay, boolean readColor) {
        // Same scaling for the per-vertex brightness variant; the brightness and light arrays are
        // passed on as they are.
        this.delegate.m_85995_(poseEntry, quad, brightness, r, g * CHANNEL_SCALE, b * CHANNEL_SCALE, lights, overlay, readColor);
    }

    @Override
    public void putBulkData(PoseStack.Pose poseEntry, BakedQuad quad, float[] brightness, float red, float green, float blue, float alpha, int[] lightmapCoords, int overlayCoords, boolean readExistingColor) {
        // This putBulkData overload also takes alpha, which passes through while green and blue
        // are scaled.
        this.delegate.putBulkData(poseEntry, quad, brightness, red, green * CHANNEL_SCALE, blue * CHANNEL_SCALE, alpha, lightmapCoords, overlayCoords, readExistingColor);
    }

    @Override
    public void putBulkData(PoseStack.Pose poseEntry, BakedQuad quad, float red, float green, float blue, float alpha, int packedLight, int packedOverlay, boolean readExistingColor) {
        // The packed-light overload scales in the same way.
        this.delegate.putBulkData(poseEntry, quad, red, green * CHANNEL_SCALE, blue * CHANNEL_SCALE, alpha, packedLight, packedOverlay, readExistingColor);
    }

    @Override
    public int applyBakedLighting(int pLightmapUv, ByteBuffer pData) {
        // The delegate's result is returned unchanged, since lighting carries no colour to tint.
        return this.delegate.applyBakedLighting(pLightmapUv, pData);
    }

    @Override
    public void applyBakedNormals(Vector3f pGeneratedNormal, ByteBuffer pData, Matrix3f pNormalTransform) {
        // Normals are handled entirely by the delegate.
        this.delegate.applyBakedNormals(pGeneratedNormal, pData, pNormalTransform);
    }
}
