// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.shaders.AbstractUniform: a uniform that ignores what it is set to (a shader's missing uniform).
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
    public void set(int value) {
    }

    public void set(float value) {
    }

    public void set(float x, float y) {
    }
}
