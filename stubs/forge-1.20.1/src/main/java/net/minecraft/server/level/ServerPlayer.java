// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerPlayer (SRG names): a server-side player with its server and connection.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    public final ServerPlayerGameMode f_8941_;
    private boolean isChangingDimension;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public boolean m_6109_() {
        return false;
    }

    /**
     * Does nothing here, while Minecraft's ServerPlayer.tick runs game-mode and container updates;
     * the inherited player tick is reached only through m_9240_.
     */
    @Override
    public void m_8119_() {
    }

    public void m_9240_() {
        super.m_8119_();
    }

    public void m_8999_(ServerLevel to, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        if (to == from) {
            f_8906_.m_9774_(x, y, z, yRot, xRot);
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, to.m_46472_()))) {
            return;
        }
        isChangingDimension = true;
        m_8127_();
        m_142467_(RemovalReason.CHANGED_DIMENSION);
        m_146912_();
        m_284535_(to);
        m_7678_(x, y, z, yRot, xRot);
        to.m_7967_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), to.m_46472_()));
    }

    public boolean m_8958_() {
        return isChangingDimension;
    }

    public void m_9209_() {
        isChangingDimension = false;
    }
}
