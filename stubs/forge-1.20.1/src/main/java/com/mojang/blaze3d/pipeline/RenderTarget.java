// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.pipeline.RenderTarget (SRG names): a real framebuffer object with a colour texture and a depth buffer.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.TextureUtil;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class RenderTarget {
    public final int f_83915_;
    public final int f_83916_;
    public final int f_83920_;
    private final float[] clearChannels = new float[4];

    public RenderTarget(int width, int height) {
        f_83915_ = width;
        f_83916_ = height;
        int colorTextureId = TextureUtil.generateTextureId();
        TextureUtil.prepareImage(colorTextureId, width, height);
        int depth = GL30.glGenRenderbuffers();
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, depth);
        GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL30.GL_DEPTH_COMPONENT24, width, height);
        f_83920_ = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, f_83920_);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTextureId, 0);
        GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_RENDERBUFFER, depth);
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) throw new IllegalStateException("Framebuffer incomplete: " + status);
    }

    public void m_83947_(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, f_83920_);
        if (setViewport) GL11.glViewport(0, 0, f_83915_, f_83916_);
    }

    public void m_83931_(float red, float green, float blue, float alpha) {
        clearChannels[0] = red;
        clearChannels[1] = green;
        clearChannels[2] = blue;
        clearChannels[3] = alpha;
    }

    /**
     * Leaves this framebuffer bound and ignores onOsx, unlike Minecraft, whose clear unbinds the
     * target afterwards and uses the flag to check for GL errors.
     */
    public void m_83954_(boolean onOsx) {
        m_83947_(true);
        GL11.glClearColor(clearChannels[0], clearChannels[1], clearChannels[2], clearChannels[3]);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
    }
}
