// Stand-in for Minecraft 1.20.1 net.minecraft.client.particle.SpriteSet (SRG names): the sprites a particle type lists, picked by age.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    /**
     * Minecraft's SpriteSet also picks by RandomSource; only the age-based pick is here.
     */
    TextureAtlasSprite m_5819_(int age, int lifetime);
}
