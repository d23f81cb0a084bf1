// Stand-in for Minecraft 1.21.1 net.minecraft.client.Minecraft: the in-process client, holding its level and player.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public Player player;

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
