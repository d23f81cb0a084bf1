// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.BufferBuilder (SRG names): records each vertex (position, uv, colour, overlay, light, normal).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    public final List<Vertex> vertices = new ArrayList<>();
    private Vertex building;
    private int defaultColor = -1;

    /**
     * Drops any recorded vertices and restarts even mid-batch, ignoring mode and format, unlike
     * Minecraft, which throws when begin is called while already building.
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        vertices.clear();
        building = null;
    }

    // Quads keep the order they were recorded in: nothing is rasterised, so none are sorted.
    public void m_277127_(VertexSorting sorting) {
    }

    private Vertex building() {
        if (building == null) throw new IllegalStateException("Not building!");
        return building;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        building = new Vertex();
        building.x = (float) x;
        building.y = (float) y;
        building.z = (float) z;
        building.color = defaultColor;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        building().color = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        building().u = u;
        building().v = v;
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        building().overlay = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        building().light = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        building().nx = x;
        building().ny = y;
        building().nz = z;
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(building());
        building = null;
    }

    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
        defaultColor = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
    }

    @Override
    public void m_141991_() {
        defaultColor = -1;
    }

    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int color = -1, overlay, light;
    }
}
