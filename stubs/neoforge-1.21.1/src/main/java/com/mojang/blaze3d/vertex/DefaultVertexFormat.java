// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.DefaultVertexFormat: the vertex formats the game's render types use.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat PARTICLE = new VertexFormat("Position", "UV0", "Color", "UV2");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("Position", "Color", "UV0", "UV1", "UV2", "Normal");

    private DefaultVertexFormat() {}
}
