// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.VertexSorting (SRG names): the order translucent quads are drawn in.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting f_276450_ = new VertexSorting() {};
}
