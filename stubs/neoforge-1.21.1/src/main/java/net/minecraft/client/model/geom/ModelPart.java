// Stand-in for Minecraft 1.21.1 net.minecraft.client.model.geom.ModelPart: a posed part of boxes and children that emits its faces into a VertexConsumer.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true;
    private PartPose initialPose = PartPose.ZERO;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        // A missing name throws IllegalArgumentException here, where Minecraft throws
        // NoSuchElementException.
        if (!children.containsKey(name)) throw new IllegalArgumentException("Can't find part " + name);
        return children.get(name);
    }

    public void loadPose(PartPose pose) {
        x = pose.x(); y = pose.y(); z = pose.z();
        xRot = pose.xRot(); yRot = pose.yRot(); zRot = pose.zRot();
    }

    public void setInitialPose(PartPose pose) { initialPose = pose; }

    public void resetPose() { loadPose(initialPose); }

    public void copyFrom(ModelPart part) { loadPose(new PartPose(part.x, part.y, part.z, part.xRot, part.yRot, part.zRot)); }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        // Nothing is scaled after the rotation, since this part has no scale fields. Minecraft's
        // ModelPart also applies xScale, yScale and zScale when they are not 1.
        if (xRot != 0 || yRot != 0 || zRot != 0) poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        render(poseStack, buffer, packedLight, packedOverlay, -1);
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        if (!visible) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        PoseStack.Pose pose = poseStack.last();
        for (Cube cube : cubes) {
            for (int face = 0; face < 6; face++) {
                Vector3f normal = pose.normal().transform(new Vector3f(cube.normals[face]));
                for (float[] v : cube.vertices[face]) {
                    Vector3f p = pose.pose().transformPosition(new Vector3f(v[0], v[1], v[2]).div(16.0F));
                    buffer.addVertex(p.x, p.y, p.z, color, v[3], v[4], packedOverlay, packedLight, normal.x, normal.y, normal.z);
                }
            }
        }
        for (ModelPart child : children.values()) child.render(poseStack, buffer, packedLight, packedOverlay, color);
        poseStack.popPose();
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
