/*
 * For each polygon, the normal is multiplied once by the pose's 3x3 matrix and each vertex by its
 * 4x4 matrix. Each vertex is then written with the caller's colour, light and overlay. The sums
 * are written out with JOML's mColumnRow getters.
 */
package com.solsanor.client.compat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.bedrock.BedrockPolygon;
import com.tacz.guns.client.model.bedrock.BedrockVertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Transforms TACZ bedrock polygons by a pose and writes them to a vertex consumer. */
public final class TaczPolygonCompiler {
  private TaczPolygonCompiler() {}

  public static void compile(
      BedrockPolygon[] polygons,
      PoseStack.Pose pose,
      VertexConsumer consumer,
      int light,
      int overlay,
      float r,
      float g,
      float b,
      float a) {
    // Both matrices are read once and reused for every polygon.
    Matrix4f matrix = pose.m_252922_();
    Matrix3f normal = pose.m_252943_();
    for (int i = 0; i < polygons.length; i++) {
      var polygon = polygons[i];

      float normalX = polygon.normal.x;
      float normalY = polygon.normal.y;
      float normalZ = polygon.normal.z;
      // JOML names entries column first, so m10 is column 1 row 0 and each line is a matrix-vector
      // row product. The result is not renormalized, so a scaled pose gives normals longer than 1.
      float normalTransformedX = normal.m00() * normalX + normal.m10() * normalY + normal.m20() * normalZ;
      float normalTransformedY = normal.m01() * normalX + normal.m11() * normalY + normal.m21() * normalZ;
      float normalTransformedZ = normal.m02() * normalX + normal.m12() * normalY + normal.m22() * normalZ;

      for (int j = 0; j < polygon.vertices.length; j++) {
        BedrockVertex vertex = polygon.vertices[j];
        // Model units are 1/16 of a block
        float posX = vertex.pos.x / 16.0F;
        // Worked example: a model coordinate of 8 becomes 0.5.
        float posY = vertex.pos.y / 16.0F;
        float posZ = vertex.pos.z / 16.0F;

        // Adds the m30, m31 and m32 column as translation, treating w as 1 with no divide.
        float vertexTransformedX =
            matrix.m00() * posX + matrix.m10() * posY + matrix.m20() * posZ + matrix.m30();
        float vertexTransformedY =
            matrix.m01() * posX + matrix.m11() * posY + matrix.m21() * posZ + matrix.m31();
        float vertexTransformedZ =
            matrix.m02() * posX + matrix.m12() * posY + matrix.m22() * posZ + matrix.m32();

        // Arguments go position, colour, u and v, then overlay before light, then the shared
        // polygon normal.
        consumer.m_5954_(
            vertexTransformedX,
            vertexTransformedY,
            vertexTransformedZ,
            r,
            g,
            b,
            a,
            vertex.u,
            vertex.v,
            overlay,
            light,
            normalTransformedX,
            normalTransformedY,
            normalTransformedZ);
      }
    }
  }
}
