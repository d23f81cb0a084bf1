// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.texture.AbstractTexture (SRG names): a texture with a real GL texture name.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

public abstract class AbstractTexture {
    protected int f_117950_ = -1;

    public int m_117963_() {
        RenderSystem.assertOnRenderThread();
        if (f_117950_ == -1) f_117950_ = TextureUtil.generateTextureId();
        return f_117950_;
    }
}
