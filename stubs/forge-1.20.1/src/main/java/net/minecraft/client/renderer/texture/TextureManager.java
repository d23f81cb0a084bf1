// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.texture.TextureManager (SRG names): textures by location (a GL texture is made for an unknown one; images are not uploaded).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public AbstractTexture m_118506_(ResourceLocation location) {
        return textures.computeIfAbsent(location, ignored -> new AbstractTexture() {});
    }

    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        textures.put(location, texture);
    }
}
