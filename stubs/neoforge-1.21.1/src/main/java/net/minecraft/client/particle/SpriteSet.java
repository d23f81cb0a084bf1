// Stand-in for Minecraft 1.21.1 net.minecraft.client.particle.SpriteSet: the sprites a particle type lists, picked by age.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    TextureAtlasSprite get(int age, int lifetime);
}
