// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.geom.builders.CubeListBuilder (SRG names): the boxes of one part, baked on the layer's texture size.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<BiFunction<Integer, Integer, ModelPart.Cube>> cubes = new ArrayList<>();
    private int u, v;
    private boolean mirror;
    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }

    public CubeListBuilder m_171514_(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder m_171480_() {
        mirror = true;
        return this;
    }

    public CubeListBuilder m_171481_(float x, float y, float z, float width, float height, float depth) {
        return m_171488_(x, y, z, width, height, depth, CubeDeformation.f_171458_);
    }

    public CubeListBuilder m_171488_(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
        return m_171495_(x, y, z, width, height, depth, grow, 1, 1);
    }

    public CubeListBuilder m_171495_(float x, float y, float z, float width, float height, float depth, CubeDeformation grow,
            float texScaleU, float texScaleV) {
        int cu = u, cv = v;
        boolean m = mirror;
        cubes.add((w, h) -> new ModelPart.Cube(cu, cv, x, y, z, width, height, depth, grow.grow, m, w * texScaleU, h * texScaleV));
        return this;
    }

    List<ModelPart.Cube> bake(int texWidth, int texHeight) { return cubes.stream().map(cube -> cube.apply(texWidth, texHeight)).toList(); }
}
