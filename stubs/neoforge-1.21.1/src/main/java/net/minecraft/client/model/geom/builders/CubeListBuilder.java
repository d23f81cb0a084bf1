// Stand-in for Minecraft 1.21.1 net.minecraft.client.model.geom.builders.CubeListBuilder: the boxes of one part, baked on the layer's texture size.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<BiFunction<Integer, Integer, ModelPart.Cube>> cubes = new ArrayList<>();
    private int u, v;
    private boolean mirror;

    public static CubeListBuilder create() { return new CubeListBuilder(); }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder mirror() {
        mirror = true;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return addBox(x, y, z, width, height, depth, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
        return addBox(x, y, z, width, height, depth, grow, 1, 1);
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation grow,
            float texScaleU, float texScaleV) {
        int cu = u, cv = v;
        boolean m = mirror;
        cubes.add((w, h) -> new ModelPart.Cube(cu, cv, x, y, z, width, height, depth, grow.grow(), m, w * texScaleU, h * texScaleV));
        return this;
    }

    List<ModelPart.Cube> bake(int texWidth, int texHeight) {
        return cubes.stream().map(cube -> cube.apply(texWidth, texHeight)).toList();
    }
}
