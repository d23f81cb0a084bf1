// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.texture.AbstractTexture: a texture with a real GL texture name.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

public abstract class AbstractTexture {
    protected int id = -1;

    public int getId() {
        RenderSystem.assertOnRenderThread();
        if (id == -1) id = TextureUtil.generateTextureId();
        return id;
    }
}
