// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.VertexFormat (SRG names): the named vertex attributes (bound to shader inputs) and draw modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final List<String> names;

    public VertexFormat(String... names) {
        this.names = List.of(names);
    }

    public List<String> m_166911_() {
        return names;
    }

    /**
     * Only QUADS here; the game defines more modes.
     */
    public enum Mode {
        QUADS
    }
}
