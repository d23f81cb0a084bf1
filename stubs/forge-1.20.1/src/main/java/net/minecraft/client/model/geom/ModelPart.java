// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.geom.ModelPart (SRG names): a posed part of boxes and children that emits its faces into a VertexConsumer.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_, f_104203_, f_104204_, f_104205_;
    public boolean f_104207_ = true;
    private PartPose initialPose = PartPose.f_171404_;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart m_171324_(String name) {
        // Throws IllegalArgumentException, where Minecraft throws NoSuchElementException, so a
        // handler for one misses the other.
        if (!children.containsKey(name)) throw new IllegalArgumentException("Can't find part " + name);
        return children.get(name);
    }

    public void m_171322_(PartPose pose) {
        f_104200_ = pose.f_171405_; f_104201_ = pose.f_171406_; f_104202_ = pose.f_171407_;
        f_104203_ = pose.f_171408_; f_104204_ = pose.f_171409_; f_104205_ = pose.f_171410_;
    }

    public void m_233560_(PartPose pose) { initialPose = pose; }
    public void m_233569_() { m_171322_(initialPose); }

    public void m_104315_(ModelPart part) {
        m_171322_(PartPose.m_171423_(part.f_104200_, part.f_104201_, part.f_104202_, part.f_104203_, part.f_104204_, part.f_104205_));
    }

    public void m_104299_(PoseStack poseStack) {
        poseStack.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0) poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
    }

    public void m_104301_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        m_104306_(poseStack, buffer, packedLight, packedOverlay, 1, 1, 1, 1);
    }

    public void m_104306_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green,
            float blue, float alpha) {
        if (!f_104207_) return;
        poseStack.m_85836_();
        m_104299_(poseStack);
        PoseStack.Pose pose = poseStack.m_85850_();
        for (Cube cube : cubes) {
            for (int face = 0; face < 6; face++) {
                Vector3f normal = pose.m_252943_().transform(new Vector3f(cube.normals[face]));
                for (float[] v : cube.vertices[face]) {
                    Vector3f p = pose.m_252922_().transformPosition(new Vector3f(v[0], v[1], v[2]).div(16.0F));
                    buffer.m_5954_(p.x, p.y, p.z, red, green, blue, alpha, v[3], v[4], packedOverlay, packedLight, normal.x, normal.y, normal.z);
                }
            }
        }
        for (ModelPart child : children.values()) child.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }

    // A box in the vanilla box-UV layout: faces down, up, west, north, east, south of four {x, y, z, u, v} corners
    public static final class Cube {
        private static final int[][] FACES = {{5, 4, 0, 1}, {2, 3, 7, 6}, {0, 4, 7, 3}, {1, 0, 3, 2}, {5, 1, 2, 6}, {4, 5, 6, 7}};
        private static final float[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {-1, 0, 0}, {0, 0, -1}, {1, 0, 0}, {0, 0, 1}};
        private final float[][][] vertices = new float[6][4][];
        private final float[][] normals = new float[6][];

        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth, float grow,
                boolean mirror, float texWidth, float texHeight) {
            float x0 = x - grow, x1 = x + width + grow;
            float[][] corners = new float[8][];
            for (int i = 0; i < 8; i++) {
                corners[i] = new float[] {((i + 1) & 2) != 0 == !mirror ? x1 : x0, (i & 2) != 0 ? y + height + grow : y - grow,
                        i >= 4 ? z + depth + grow : z - grow};
            }
            float u1 = texU + depth, u2 = u1 + width, u4 = u2 + depth, v1 = texV + depth, v2 = v1 + height;
            float[][] uvs = {{u1, texV, u2, v1}, {u2, v1, u2 + width, texV}, {texU, v1, u1, v2}, {u1, v1, u2, v2},
                    {u2, v1, u4, v2}, {u4, v1, u4 + width, v2}};
            for (int face = 0; face < 6; face++) {
                float[] uv = uvs[face];
                for (int i = 0; i < 4; i++) {
                    float[] c = corners[FACES[face][i]];
                    vertices[face][mirror ? 3 - i : i] = new float[] {c[0], c[1], c[2],
                            (i == 1 || i == 2 ? uv[0] : uv[2]) / texWidth, (i < 2 ? uv[1] : uv[3]) / texHeight};
                }
                normals[face] = new float[] {mirror ? -NORMALS[face][0] : NORMALS[face][0], NORMALS[face][1], NORMALS[face][2]};
            }
        }
    }
}
