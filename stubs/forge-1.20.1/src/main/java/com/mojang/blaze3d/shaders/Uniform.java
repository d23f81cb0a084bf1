// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.shaders.Uniform (SRG names): a shader program's uniform, uploaded with real GL when the shader is applied.
package com.mojang.blaze3d.shaders;

import org.lwjgl.opengl.GL20;

public class Uniform extends AbstractUniform {
    private final String type;
    private final int location;
    private final int[] ints;
    private final float[] floats;

    public Uniform(String type, int location, float[] values) {
        this.type = type;
        this.location = location;
        floats = values.clone();
        ints = new int[values.length];
        for (int i = 0; i < values.length; i++) ints[i] = (int) values[i];
    }

    @Override
    public void m_142617_(int value) {
        ints[0] = value;
    }

    @Override
    public void m_5985_(float value) {
        floats[0] = value;
    }

    @Override
    public void m_7971_(float x, float y) {
        floats[0] = x;
        floats[1] = y;
    }

    /**
     * This uploads every time it is called, whereas Minecraft's Uniform uploads only after a set
     * call has marked it dirty.
     */
    public void m_85633_() {
        switch (type) {
            case "int" -> GL20.glUniform1iv(location, ints);
            case "matrix4x4" -> GL20.glUniformMatrix4fv(location, false, floats);
            default -> {
                if (floats.length == 1) GL20.glUniform1fv(location, floats);
                else if (floats.length == 2) GL20.glUniform2fv(location, floats);
                else if (floats.length == 3) GL20.glUniform3fv(location, floats);
                else GL20.glUniform4fv(location, floats);
            }
        }
    }
}
