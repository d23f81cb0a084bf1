// Stand-in for Minecraft 1.21.1 net.minecraft.server.level.ServerPlayer: a server-side player with its server and connection.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.DimensionTransition;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private boolean isChangingDimension;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public boolean isControlledByLocalInstance() {
        return false;
    }

    /**
     * Does nothing here. Minecraft's ServerPlayer.tick also leaves Player.tick to doTick, which
     * the connection's tick calls, but it also runs the game mode's tick and other server upkeep.
     */
    @Override
    public void tick() {
    }

    public void doTick() {
        super.tick();
    }

    public Entity changeDimension(DimensionTransition transition) {
        ServerLevel from = serverLevel();
        ServerLevel to = transition.newLevel();
        if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, to.dimension())).isCanceled()) {
            return null;
        }
        isChangingDimension = true;
        setRemoved(RemovalReason.CHANGED_DIMENSION);
        unsetRemoved();
        setLevel(to);
        moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        to.addFreshEntity(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), to.dimension()));
        return this;
    }

    public boolean isChangingDimension() {
        return isChangingDimension;
    }

    public void hasChangedDimension() {
        isChangingDimension = false;
    }
}
