// Stand-in for Minecraft 1.20.1 net.minecraft.client.Minecraft (SRG names): the in-process client, holding its level and player.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel f_91073_;
    public Player f_91074_;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }
}
