// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.BufferBuilder: records each vertex (position, uv, colour, overlay, light, normal).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    public final List<Vertex> vertices = new ArrayList<>();
    private final VertexFormat.Mode mode;
    private final VertexFormat format;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    private Vertex last() {
        if (vertices.isEmpty()) throw new IllegalStateException("Not building!");
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        Vertex vertex = new Vertex();
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        vertices.add(vertex);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        last().color = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        last().u = u;
        last().v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        last().overlay = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        last().light = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        last().nx = x;
        last().ny = y;
        last().nz = z;
        return this;
    }

    public MeshData build() {
        return vertices.isEmpty() ? null : new MeshData(mode, format, List.copyOf(vertices));
    }

    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        /**
         * Unset attributes keep these defaults and the format is never checked, whereas Minecraft
         * throws on a vertex missing an element its format needs.
         */
        public int color = -1, overlay, light;
    }
}
