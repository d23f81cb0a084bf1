// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.texture.TextureAtlas (SRG names): sprites stitched side by side into one atlas.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation f_118260_ = new ResourceLocation("textures/atlas/particles.png");
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    // Lays the sprites (name to {width, height}) in one row of a power-of-two atlas
    public void stitch(Map<ResourceLocation, int[]> sizes) {
        int width = 0;
        int height = 1;
        for (int[] size : sizes.values()) {
            width += size[0];
            height = Math.max(height, size[1]);
        }
        float atlasWidth = Integer.highestOneBit(Math.max(1, width * 2 - 1));
        float atlasHeight = Integer.highestOneBit(height * 2 - 1);
        sprites.clear();
        int x = 0;
        for (Map.Entry<ResourceLocation, int[]> entry : sizes.entrySet()) {
            int[] size = entry.getValue();
            sprites.put(entry.getKey(), new TextureAtlasSprite(x / atlasWidth, (x + size[0]) / atlasWidth, 0, size[1] / atlasHeight));
            x += size[0];
        }
    }

    public TextureAtlasSprite m_118316_(ResourceLocation name) {
        return sprites.get(name);
    }
}
