// Stand-in for Minecraft 1.21.1 net.minecraft.client.multiplayer.PlayerInfo: a player's tab-list entry with its skin.
package net.minecraft.client.multiplayer;

import net.minecraft.client.resources.PlayerSkin;

public record PlayerInfo(PlayerSkin getSkin) {
}
