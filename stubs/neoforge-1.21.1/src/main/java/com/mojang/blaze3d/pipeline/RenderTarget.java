// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.pipeline.RenderTarget: a real framebuffer object with a colour texture and a depth buffer.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.TextureUtil;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class RenderTarget {
    public final int width;
    public final int height;
    public final int frameBufferId;

    /**
     * Builds the buffers at a fixed size, always with depth; Minecraft's RenderTarget takes a
     * useDepth flag and allocates in resize.
     */
    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        int colorTextureId = TextureUtil.generateTextureId();
        TextureUtil.prepareImage(colorTextureId, width, height);
        int depth = GL30.glGenRenderbuffers();
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, depth);
        GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL30.GL_DEPTH_COMPONENT24, width, height);
        frameBufferId = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTextureId, 0);
        GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_RENDERBUFFER, depth);
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) throw new IllegalStateException("Framebuffer incomplete: " + status);
    }

    public void bindWrite(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
        if (setViewport) GL11.glViewport(0, 0, width, height);
    }

    public void clear(float red, float green, float blue, float alpha) {
        bindWrite(true);
        GL11.glClearColor(red, green, blue, alpha);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
    }
}
