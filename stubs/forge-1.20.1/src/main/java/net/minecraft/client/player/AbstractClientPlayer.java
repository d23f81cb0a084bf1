// Stand-in for Minecraft 1.20.1 net.minecraft.client.player.AbstractClientPlayer (SRG names): a player in the client world, with its tab-list skin, cape and model name or its UUID's default skin.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, String name) { super(level, name); }

    /**
     * Unlike Minecraft, the entry is not cached, and no connection gives null.
     */
    protected PlayerInfo m_108558_() {
        return Minecraft.m_91087_().m_91403_() == null ? null : Minecraft.m_91087_().m_91403_().m_104949_(m_20148_());
    }

    public ResourceLocation m_108560_() { return m_108558_() == null ? DefaultPlayerSkin.m_118627_(m_20148_()) : m_108558_().m_105337_(); }
    public ResourceLocation m_108561_() { return m_108558_() == null ? null : m_108558_().m_105338_(); }
    public String m_108564_() { return m_108558_() == null ? DefaultPlayerSkin.m_118629_(m_20148_()) : m_108558_().m_105336_(); }
}
