// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.BufferUploader: applies the current shader (real GL program and uniforms); the mesh stays recorded, not rasterised.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

public final class BufferUploader {
    private BufferUploader() {}

    public static void drawWithShader(MeshData mesh) {
        if (RenderSystem.getShader() != null) RenderSystem.getShader().apply();
    }
}
