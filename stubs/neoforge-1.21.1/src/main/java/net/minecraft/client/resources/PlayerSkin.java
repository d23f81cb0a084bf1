// Stand-in for Minecraft 1.21.1 net.minecraft.client.resources.PlayerSkin: a player's skin texture, optional cape, and arm model.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, ResourceLocation capeTexture, Model model) {
    public enum Model {
        SLIM,
        WIDE
    }
}
