// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.texture.TextureManager: textures by location (a GL texture is made for an unknown one; images are not uploaded).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public AbstractTexture getTexture(ResourceLocation location) {
        return textures.computeIfAbsent(location, ignored -> new AbstractTexture() {});
    }

    public void register(ResourceLocation location, AbstractTexture texture) {
        textures.put(location, texture);
    }
}
