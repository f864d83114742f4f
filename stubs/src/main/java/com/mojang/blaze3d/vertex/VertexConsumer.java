// Stand-in for Minecraft's VertexConsumer (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);

    VertexConsumer m_6122_(int r, int g, int b, int a);

    VertexConsumer m_7421_(float u, float v);

    VertexConsumer m_7122_(int u, int v);

    VertexConsumer m_7120_(int u, int v);

    VertexConsumer m_5601_(float x, float y, float z);

    void m_5752_();

    void m_7404_(int r, int g, int b, int a);

    void m_141991_();

    default void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v,
                         int overlay, int light, float nx, float ny, float nz) {
        m_5483_(x, y, z);
        m_85950_(r, g, b, a);
        m_7421_(u, v);
        m_86008_(overlay);
        m_85969_(light);
        m_5601_(nx, ny, nz);
        m_5752_();
    }

    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F), (int) (a * 255.0F));
    }

    default VertexConsumer m_86008_(int overlay) { return m_7122_(overlay & 0xFFFF, overlay >> 16 & 0xFFFF); }

    default VertexConsumer m_85969_(int light) { return m_7120_(light & 0xFFFF, light >> 16 & 0xFFFF); }

    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f v = pose.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(v.x(), v.y(), v.z());
    }

    default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
        Vector3f v = normal.transform(new Vector3f(x, y, z));
        return m_5601_(v.x(), v.y(), v.z());
    }

    default VertexConsumer misc(VertexFormatElement element, int... rawData) { return this; }

    default void m_85987_(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, int light, int overlay) {
        m_85995_(pose, quad, new float[]{1.0F, 1.0F, 1.0F, 1.0F}, r, g, b, new int[]{light, light, light, light}, overlay, false);
    }

    default void m_85995_(PoseStack.Pose pose, BakedQuad quad, float[] brightness, float r, float g, float b,
                          int[] lights, int overlay, boolean readColor) {
        putBulkData(pose, quad, brightness, r, g, b, 1.0F, lights, overlay, readColor);
    }

    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, float a,
                             int light, int overlay, boolean readColor) {
        putBulkData(pose, quad, new float[]{1.0F, 1.0F, 1.0F, 1.0F}, r, g, b, a,
                new int[]{light, light, light, light}, overlay, readColor);
    }

    default int applyBakedLighting(int light, ByteBuffer data) { return light; }

    default void applyBakedNormals(Vector3f generatedNormal, ByteBuffer data, Matrix3f normalTransform) {}

    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float[] brightness, float r, float g, float b,
                             float a, int[] lights, int overlay, boolean readColor) {
        int[] vertices = quad.m_111303_();
        int stride = vertices.length / 4;
        for (int i = 0; i < 4 && stride >= 3; i++) {
            float x = Float.intBitsToFloat(vertices[i * stride]);
            float y = Float.intBitsToFloat(vertices[i * stride + 1]);
            float z = Float.intBitsToFloat(vertices[i * stride + 2]);
            Vector4f p = pose.m_252922_().transform(new Vector4f(x, y, z, 1.0F));
            float u = stride > 4 ? Float.intBitsToFloat(vertices[i * stride + 4]) : 0.0F;
            float v = stride > 5 ? Float.intBitsToFloat(vertices[i * stride + 5]) : 0.0F;
            float k = brightness[i];
            // The normal is always 0,1,0 and readColor is ignored; Minecraft's transforms the quad
            // face's normal by the pose normal matrix and, with readColor, multiplies in each
            // vertex's own color.
            m_5954_(p.x(), p.y(), p.z(), r * k, g * k, b * k, a, u, v, overlay, lights[i], 0.0F, 1.0F, 0.0F);
        }
    }
}
