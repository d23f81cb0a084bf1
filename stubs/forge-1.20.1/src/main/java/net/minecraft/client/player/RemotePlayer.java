// Stand-in for Minecraft 1.20.1 net.minecraft.client.player.RemotePlayer: another player as the client sees it.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, String name) { super(level, name); }
}
