// Stand-in for Minecraft 1.21.1 net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection that applies move packets, kicks a floating player and records teleports and sent payloads.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.phys.Vec3;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private boolean clientIsFloating;
    private int aboveGroundTickCount;
    private boolean clientVehicleIsFloating;
    private int aboveGroundVehicleTickCount;
    private final List<Teleport> teleports = new ArrayList<>();
    private final List<CustomPacketPayload> sent = new ArrayList<>();
    private Component disconnectReason;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void tick() {
        if (player.isChangingDimension()) {
            player.hasChangedDimension();
        }
        player.doTick();
        boolean flyingAllowed = player.getAbilities().mayfly;
        aboveGroundTickCount = clientIsFloating && !player.isSleeping() && !player.isPassenger() && !player.isDeadOrDying()
                ? aboveGroundTickCount + 1 : 0;
        aboveGroundVehicleTickCount = clientVehicleIsFloating && player.getRootVehicle() != player ? aboveGroundVehicleTickCount + 1 : 0;
        if (!flyingAllowed && (aboveGroundTickCount > 80 || aboveGroundVehicleTickCount > 80)) {
            disconnect(Component.translatable("multiplayer.disconnect.flying"));
        }
    }

    public void handleMovePlayer(ServerboundMovePlayerPacket packet) {
        double x = packet.getX(player.getX());
        double y = packet.getY(player.getY());
        double z = packet.getZ(player.getZ());
        double dy = y - player.getY();
        player.move(MoverType.PLAYER, new Vec3(x - player.getX(), dy, z - player.getZ()));
        player.setYRot(packet.getYRot(player.getYRot()));
        player.setXRot(packet.getXRot(player.getXRot()));
        player.setOnGround(packet.isOnGround());
        // Sets floating from the vertical step and the ground flag alone; Minecraft also requires
        // no blocks around the player, no levitation or elytra flight, and flight not allowed.
        clientIsFloating = dy >= -0.03125 && !packet.isOnGround();
    }

    public void handleMoveVehicle(ServerboundMoveVehiclePacket packet) {
        Entity vehicle = player.getRootVehicle();
        if (vehicle == player) {
            return;
        }
        double dy = packet.getY() - vehicle.getY();
        vehicle.move(MoverType.PLAYER, new Vec3(packet.getX() - vehicle.getX(), dy, packet.getZ() - vehicle.getZ()));
        vehicle.setYRot(packet.getYRot());
        vehicle.setXRot(packet.getXRot());
        clientVehicleIsFloating = dy >= -0.03125;
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        teleport(x, y, z, yRot, xRot, Collections.emptySet());
    }

    public void teleport(double x, double y, double z, float yRot, float xRot, Set<RelativeMovement> relative) {
        double absX = relative.contains(RelativeMovement.X) ? player.getX() + x : x;
        double absY = relative.contains(RelativeMovement.Y) ? player.getY() + y : y;
        double absZ = relative.contains(RelativeMovement.Z) ? player.getZ() + z : z;
        float absYRot = relative.contains(RelativeMovement.Y_ROT) ? player.getYRot() + yRot : yRot;
        float absXRot = relative.contains(RelativeMovement.X_ROT) ? player.getXRot() + xRot : xRot;
        teleports.add(new Teleport(absX, absY, absZ, absYRot, absXRot));
        player.absMoveTo(absX, absY, absZ, absYRot, absXRot);
    }

    /**
     * Only adds the payload to the sent list, where Minecraft wraps it in a packet and sends it
     * over the connection.
     */
    public void send(CustomPacketPayload payload) {
        sent.add(payload);
    }

    /**
     * Only stores the reason; Minecraft sends a disconnect packet and closes the connection.
     */
    public void disconnect(Component reason) {
        disconnectReason = reason;
    }

    public List<Teleport> getTeleports() {
        return teleports;
    }

    public List<CustomPacketPayload> getSent() {
        return sent;
    }

    public Component getDisconnectReason() {
        return disconnectReason;
    }

    public record Teleport(double x, double y, double z, float yRot, float xRot) {
    }
}
