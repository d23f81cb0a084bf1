// Stand-in for Minecraft 1.21.1 net.minecraft.client.player.AbstractClientPlayer: a player in the client world, with its tab-list skin or its UUID's default skin.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, String name) { super(level, name); }

    public PlayerSkin getSkin() {
        PlayerInfo info = Minecraft.getInstance().getConnection() == null ? null : Minecraft.getInstance().getConnection().getPlayerInfo(getUUID());
        return info == null ? DefaultPlayerSkin.get(getUUID()) : info.getSkin();
    }
}
