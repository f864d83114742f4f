// Stand-in for Minecraft's ModelPart (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** A model part: pose, cubes and named children; rendering emits the cubes' vertices. */
public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public float f_233553_ = 1.0F;
    public float f_233554_ = 1.0F;
    public float f_233555_ = 1.0F;
    public boolean f_104207_ = true;
    public boolean f_233556_;
    public final List<Cube> f_104212_;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.f_104212_ = cubes;
        this.children = children;
    }

    /**
     * Always ZERO here, since nothing sets it; Minecraft returns the pose stored when the part is
     * baked.
     */
    public PartPose m_233566_() { return initialPose; }


    public void m_104315_(ModelPart other) {
        f_233553_ = other.f_233553_;
        f_233554_ = other.f_233554_;
        f_233555_ = other.f_233555_;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
    }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    /** This part and all its descendants. */
    public Stream<ModelPart> m_171331_() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_));
    }

    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1.0F || f_233554_ != 1.0F || f_233555_ != 1.0F) {
            pose.m_85841_(f_233553_, f_233554_, f_233555_);
        }
    }

    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        if (!f_104207_ || (f_104212_.isEmpty() && children.isEmpty())) return;
        pose.m_85836_();
        m_104299_(pose);
        if (!f_233556_) {
            for (Cube cube : f_104212_) cube.m_171332_(pose.m_85850_(), buffer, light, overlay, r, g, b, a);
        }
        for (ModelPart child : children.values()) child.render(pose, buffer, light, overlay, r, g, b, a);
        pose.m_85849_();
    }

    /** An axis-aligned box in model units (1/16 block), drawn as six quads. */
    public static class Cube {
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;

        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }

        private static final int[][] FACES = {
                // corner indexes (bit 0 = x max, bit 1 = y max, bit 2 = z max) and the face normal
                {0, 1, 5, 4, 0, -1, 0}, {6, 7, 3, 2, 0, 1, 0}, {2, 3, 1, 0, 0, 0, -1},
                {5, 7, 6, 4, 0, 0, 1}, {4, 6, 2, 0, -1, 0, 0}, {1, 3, 7, 5, 1, 0, 0}};
        /**
         * Every face takes the whole texture, 0 to 1 across the quad, while Minecraft maps each
         * face of a cube to its own region of the texture.
         */
        private static final float[][] UV = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};

        public void m_171332_(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
            Matrix4f matrix = pose.m_252922_();
            Matrix3f normalMatrix = pose.m_252943_();
            for (int[] face : FACES) {
                Vector3f n = normalMatrix.transform(new Vector3f(face[4], face[5], face[6]));
                for (int i = 0; i < 4; i++) {
                    int c = face[i];
                    float x = ((c & 1) != 0 ? maxX : minX) / 16.0F;
                    float y = ((c & 2) != 0 ? maxY : minY) / 16.0F;
                    float z = ((c & 4) != 0 ? maxZ : minZ) / 16.0F;
                    Vector4f p = matrix.transform(new Vector4f(x, y, z, 1.0F));
                    buffer.m_5954_(p.x(), p.y(), p.z(), r, g, b, a, UV[i][0], UV[i][1], overlay, light, n.x(), n.y(), n.z());
                }
            }
        }
    }
}
