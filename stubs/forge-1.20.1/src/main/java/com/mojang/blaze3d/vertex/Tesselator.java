// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.Tesselator (SRG names): one recording BufferBuilder; end() draws it with the current shader.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();

    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public BufferBuilder m_85915_() {
        return builder;
    }

    // The draw applies the current shader (real GL program, samplers and uniforms); the vertices stay recorded, not rasterised.
    public void m_85914_() {
        if (!builder.vertices.isEmpty() && RenderSystem.getShader() != null) RenderSystem.getShader().m_173363_();
        builder.vertices.clear();
    }
}
