// Stand-in for Minecraft 1.21.1 net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection that records teleports and sent payloads.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final List<Teleport> teleports = new ArrayList<>();
    private final List<CustomPacketPayload> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void tick() {
        if (player.isChangingDimension()) {
            player.hasChangedDimension();
        }
        player.doTick();
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        teleports.add(new Teleport(x, y, z, yRot, xRot));
        player.moveTo(x, y, z, yRot, xRot);
    }

    public void send(CustomPacketPayload payload) {
        sent.add(payload);
    }

    public List<Teleport> getTeleports() {
        return teleports;
    }

    public List<CustomPacketPayload> getSent() {
        return sent;
    }

    public record Teleport(double x, double y, double z, float yRot, float xRot) {
    }
}
