// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.MeshData: the vertices a finished BufferBuilder holds.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, List<BufferBuilder.Vertex> vertices) {
}
