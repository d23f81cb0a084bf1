// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.PlayerInfo (SRG names): a player's tab-list entry with its skin, cape and model name ("default" or "slim").
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceLocation;

/**
 * Values come back as given, even null; Minecraft falls back to the default skin and model.
 */
public record PlayerInfo(ResourceLocation m_105337_, ResourceLocation m_105338_, String m_105336_) {
}
