// Stand-in for Minecraft 1.21.1 (NeoForge) net.minecraft.client.particle.ParticleRenderType: sets up the state of one particle pass.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    BufferBuilder begin(Tesselator tesselator, TextureManager textures);

    default boolean isTranslucent() {
        return true;
    }
}
