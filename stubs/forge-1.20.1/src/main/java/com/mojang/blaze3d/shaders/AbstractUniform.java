// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.shaders.AbstractUniform (SRG names): a uniform that ignores what it is set to (a shader's missing uniform).
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
    public void m_142617_(int value) {
    }

    public void m_5985_(float value) {
    }

    public void m_7971_(float x, float y) {
    }
}
