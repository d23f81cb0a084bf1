// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.DefaultVertexFormat (SRG names): the vertex formats the game's render types use.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat f_85813_ = new VertexFormat("Position", "UV0", "Color", "UV2");

    private DefaultVertexFormat() {}
}
