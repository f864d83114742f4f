/*
 * Builds a skinned triangle mesh and per-instance bone data from the seven parts of a humanoid
 * model so many copies can be drawn on the GPU. The constructor runs each part's cubes through
 * Sink with an identity pose. It collects vertices of nine floats, each tagged with its bone
 * index, so positions stay in part-local space. palette and impostorPalette then fill 28 floats of
 * transform per bone, either from the live part transforms or from a preview pose picked by an
 * atlas slot. supported reports whether the parts still fit that layout.
 */
package com.solsanor.client.render.zombie;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

import org.joml.Matrix3f;
import org.joml.Quaternionf;

public final class ZombieGpuMesh {
    public static final int BONES = 7;
    /**
     * Sixteen floats hold the 4x4 pose matrix. The 3x3 normal matrix follows as three rows padded
     * to four floats each, giving 16 + 12 = 28.
     */
    public static final int FLOATS_PER_BONE = 28;
    // Bone matrices followed by eight trailing per-instance floats.
    public static final int FLOATS_PER_INSTANCE = BONES * FLOATS_PER_BONE + 8;
    /**
     * A flat triangle list of nine floats per vertex (x, y, z, u, v, nx, ny, nz, bone). This
     * matches the four attributes that ZombieGpuPipeline.Mesh sets up.
     */
    public final float[] vertices;
    /**
     * Array position is the bone index: both the vertex bone tag and the palette slot come from
     * it.
     */
    public final ModelPart[] bones;
    private final boolean layoutSupported;

    public ZombieGpuMesh(HumanoidModel<?> model) {
        bones = new ModelPart[]{model.f_102808_, model.f_102809_, model.f_102810_, model.f_102811_, model.f_102812_, model.f_102813_, model.f_102814_};
        // Each part must be exactly ModelPart, not a subclass. The stream from m_171331_ must hold
        // exactly one element; limit(2) stops as soon as a second is found. f_104212_ must hold
        // one cube.
        layoutSupported = Arrays.stream(bones).allMatch(part -> part.getClass() == ModelPart.class
                && part.m_171331_().limit(2).count() == 1
                && part.f_104212_.size() == 1);
        Sink sink = new Sink();
        // An identity pose keeps vertices in part-local coordinates; placement is applied per
        // instance through the palette.
        PoseStack identity = new PoseStack();
        for (int bone = 0; bone < BONES; bone++) {
            sink.bone = bone;
            // Colour is passed as 1, 1, 1, 1 and overlay and light as 0, but Sink keeps none of
            // these values.
            for (ModelPart.Cube cube : bones[bone].f_104212_) cube.m_171332_(identity.m_85850_(), sink, 0, 0, 1f, 1f, 1f, 1f);
        }
        vertices = new float[sink.values.size()];
        for (int i = 0; i < vertices.length; i++) vertices[i] = sink.values.get(i);
    }



    /**
     * On top of the one-time layout check, each call requires every part to still have one cube,
     * f_104207_ true and f_233556_ false. Any part failing makes the result false.
     */
    public boolean supported() {
        if (!layoutSupported) return false;
        for (ModelPart part : bones) {
            if (part.f_104212_.size() != 1 || !part.f_104207_ || part.f_233556_) return false;
        }
        return true;
    }

    /**
     * Writes 28 floats per bone starting at offset, 196 for all seven bones, and leaves the eight
     * trailing instance floats untouched. Each part's own transform (m_104299_) is applied on the
     * caller's pose between m_85836_ and m_85849_.
     */
    public void palette(PoseStack pose, float[] data, int offset) {
        for (ModelPart part : bones) {
            pose.m_85836_(); part.m_104299_(pose); pose.m_85850_().m_252922_().get(data, offset); offset += 16;
            org.joml.Matrix3f n = pose.m_85850_().m_252943_();
            // The fourth float of each normal row is padding set to 0, so each row fills one vec4.
            data[offset++] = n.m00(); data[offset++] = n.m01(); data[offset++] = n.m02(); data[offset++] = 0f;
            data[offset++] = n.m10(); data[offset++] = n.m11(); data[offset++] = n.m12(); data[offset++] = 0f;
            data[offset++] = n.m20(); data[offset++] = n.m21(); data[offset++] = n.m22(); data[offset++] = 0f;
            pose.m_85849_();
        }
    }

    /**
     * slot packs view and row as row * VIEWS + view, and row packs clip and frame as clip * 8 +
     * frame. Example: slot = 13 * VIEWS + 1 gives view 1, row 13, clip 1 and frame 5.
     */
    public float[] impostorPalette(int slot) {
        int view = slot % ZombieImpostorAtlas.VIEWS;
        int row = slot / ZombieImpostorAtlas.VIEWS;
        int clip = row / 8;
        int frame = row % 8;
        // Odd clips swing bones 5 and 6, and clips 2 and up lift bones 3 and 4 further. Clip 0 is
        // still, 1 moves, 2 is still and lifted, 3 does both.
        boolean moving = (clip & 1) != 0;
        boolean aggressive = clip >= 2;
        // Samples the middle of each eighth of a cycle. Frame 5 gives 5.5 * 2π / 8 ≈ 4.32 rad and
        // cos ≈ −0.383, so leg ≈ −0.344. Bones 5 and 6 take opposite signs.
        float phase = (float) ((frame + 0.5) * 2.0 * Math.PI / 8.0);
        float leg = moving ? (float) Math.cos(phase) * 0.9f : 0f;
        PoseStack pose = new PoseStack();
        // Places the model 3 units back, turns it by the view angle, flips x and y, then drops it
        // half a unit. View 0 gets no turn.
        pose.m_252880_(0f, 0f, -3f);
        pose.m_252781_(new Quaternionf().rotationY((float) (view * 2.0 * Math.PI / ZombieImpostorAtlas.VIEWS)));
        pose.m_85841_(-1f, -1f, 1f);
        pose.m_252880_(0f, -0.5f, 0f);
        float[] data = new float[FLOATS_PER_INSTANCE];
        for (int i = 0; i < BONES; i++) {
            PartPose bind = bones[i].m_233566_();
            pose.m_85836_();
            // Only the bind pose from m_233566_ is used, never the part's current pose, and its
            // offsets are scaled down by 16.
            pose.m_252880_(bind.f_171405_ / 16f, bind.f_171406_ / 16f, bind.f_171407_ / 16f);
            float x = bind.f_171408_, y = bind.f_171409_, z = bind.f_171410_;
            if (i == 3 || i == 4) {
                // Bones 3 and 4 ignore their bind rotation. x is −π / 1.5 ≈ −2.09 when aggressive
                // and −π / 2.25 ≈ −1.40 otherwise, with small mirrored y and z tilts.
                x = -(float) Math.PI / (aggressive ? 1.5f : 2.25f);
                y = i == 3 ? -0.1f : 0.1f;
                z = i == 3 ? 0.05f : -0.05f;
            }
            if (i == 5) x = leg;
            if (i == 6) x = -leg;
            pose.m_252781_(new Quaternionf().rotationZYX(z, y, x));
            int p = i * FLOATS_PER_BONE;
            pose.m_85850_().m_252922_().get(data, p);
            org.joml.Matrix3f n = pose.m_85850_().m_252943_();
            // Same 28-float layout as palette. The padding slots p + 19, p + 23 and p + 27 stay 0
            // from the fresh array.
            data[p + 16] = n.m00(); data[p + 17] = n.m01(); data[p + 18] = n.m02();
            data[p + 20] = n.m10(); data[p + 21] = n.m11(); data[p + 22] = n.m12();
            data[p + 24] = n.m20(); data[p + 25] = n.m21(); data[p + 26] = n.m22();
            pose.m_85849_();
        }
        // Of the trailing eight floats, indices 196 to 199 become 1 and 200 and 201 become 15.
        // Indices 202 and 203 stay 0.
        Arrays.fill(data, FLOATS_PER_INSTANCE - 8, FLOATS_PER_INSTANCE - 4, 1f);
        data[FLOATS_PER_INSTANCE - 3] = 15f;
        data[FLOATS_PER_INSTANCE - 4] = 15f;
        return data;
    }


    /**
     * Accepts vertices only through the bulk call m_5954_. Every other per-attribute builder
     * method throws, and the three void methods do nothing.
     */
    private static final class Sink implements VertexConsumer {
        final List<Float> values = new ArrayList<>();
        /**
         * Holds the four vertices of the quad in progress, and count is the next free index.
         */
        final float[][] quad = new float[4][9];
        int count;
        /**
         * Set by the constructor before each part; stored as a float in every vertex it emits.
         */
        int bone;
        @Override public void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v, int overlay, int light, float nx, float ny, float nz) {
            quad[count++] = new float[]{x, y, z, u, v, nx, ny, nz, bone};
            // Each finished quad becomes six vertices, 54 floats. A partial quad left over at the
            // end is never emitted.
            if (count == 4) {
                // Split each finished quad into two triangles.
                for (int i : new int[]{0, 1, 2, 0, 2, 3}) for (float value : quad[i]) values.add(value);
                count = 0;
            }
        }
        @Override public VertexConsumer m_5483_(double x, double y, double z) { throw new UnsupportedOperationException(); }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { throw new UnsupportedOperationException(); }
        @Override public VertexConsumer m_7421_(float u, float v) { throw new UnsupportedOperationException(); }
        @Override public VertexConsumer m_7122_(int u, int v) { throw new UnsupportedOperationException(); }
        @Override public VertexConsumer m_7120_(int u, int v) { throw new UnsupportedOperationException(); }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { throw new UnsupportedOperationException(); }
        @Override public void m_5752_() {} @Override public void m_7404_(int r, int g, int b, int a) {} @Override public void m_141991_() {}
    }
}
