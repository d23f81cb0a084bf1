// Stand-in for Minecraft 1.20.1 net.minecraft.client.Minecraft (SRG names): the in-process client: its level, player, options, connection, renderers, frame time and main render target.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Options f_91066_ = new Options();
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    /**
     * The level, player and particle engine start null here, whereas the game creates its particle
     * engine at startup.
     */
    public ClientLevel f_91073_;
    public Player f_91074_;
    public ParticleEngine f_91061_;
    // Set by the harness: the connection, renderers, main render target and the part of a tick the frame is at
    public ClientPacketListener connection;
    public ItemRenderer itemRenderer;
    public EntityRenderDispatcher entityRenderDispatcher;
    public RenderTarget mainRenderTarget;
    public float partialTick;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    public float m_91296_() {
        return partialTick;
    }
}
