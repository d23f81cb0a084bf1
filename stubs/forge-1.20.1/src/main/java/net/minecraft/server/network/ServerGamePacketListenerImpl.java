// Stand-in for Minecraft 1.20.1 net.minecraft.server.network.ServerGamePacketListenerImpl (SRG names): a player's connection that applies move packets and records teleports and sent packets.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.phys.Vec3;

public class ServerGamePacketListenerImpl {
    public ServerPlayer f_9743_;
    private boolean f_9736_;
    private int f_9737_;
    private boolean f_9738_;
    private int f_9739_;
    private final List<Teleport> teleports = new ArrayList<>();
    private final List<Packet<?>> sent = new ArrayList<>();
    private Component disconnectReason;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    public void m_9933_() {
        if (f_9743_.m_8958_()) {
            f_9743_.m_9209_();
        }
        f_9743_.m_9240_();
        boolean flyingAllowed = f_9743_.m_150110_().f_35936_;
        f_9737_ = f_9736_ && !f_9743_.m_5803_() && !f_9743_.m_20159_() && !f_9743_.m_21224_() ? f_9737_ + 1 : 0;
        f_9739_ = f_9738_ && f_9743_.m_20201_() != f_9743_ ? f_9739_ + 1 : 0;
        if (!flyingAllowed && (f_9737_ > 80 || f_9739_ > 80)) {
            m_9942_(Component.m_237115_("multiplayer.disconnect.flying"));
        }
    }

    /**
     * Unlike Minecraft, moves the player straight to the packet's position with no speed,
     * collision or pending-teleport checks.
     */
    public void m_7185_(ServerboundMovePlayerPacket packet) {
        double x = packet.m_134129_(f_9743_.m_20185_());
        double y = packet.m_134140_(f_9743_.m_20186_());
        double z = packet.m_134146_(f_9743_.m_20189_());
        double dy = y - f_9743_.m_20186_();
        f_9743_.m_6478_(MoverType.PLAYER, new Vec3(x - f_9743_.m_20185_(), dy, z - f_9743_.m_20189_()));
        f_9743_.m_146922_(packet.m_134131_(f_9743_.m_146908_()));
        f_9743_.m_146926_(packet.m_134142_(f_9743_.m_146909_()));
        f_9743_.m_6853_(packet.m_134139_());
        f_9736_ = dy >= -0.03125 && !packet.m_134139_();
    }

    public void m_5659_(ServerboundMoveVehiclePacket packet) {
        Entity vehicle = f_9743_.m_20201_();
        if (vehicle == f_9743_) {
            return;
        }
        double dy = packet.m_134203_() - vehicle.m_20186_();
        vehicle.m_6478_(MoverType.PLAYER, new Vec3(packet.m_134200_() - vehicle.m_20185_(), dy,
                packet.m_134204_() - vehicle.m_20189_()));
        vehicle.m_146922_(packet.m_134205_());
        vehicle.m_146926_(packet.m_134206_());
        f_9738_ = dy >= -0.03125;
    }

    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        m_9780_(x, y, z, yRot, xRot, Collections.emptySet());
    }

    public void m_9780_(double x, double y, double z, float yRot, float xRot, Set<RelativeMovement> relative) {
        double absX = relative.contains(RelativeMovement.X) ? f_9743_.m_20185_() + x : x;
        double absY = relative.contains(RelativeMovement.Y) ? f_9743_.m_20186_() + y : y;
        double absZ = relative.contains(RelativeMovement.Z) ? f_9743_.m_20189_() + z : z;
        float absYRot = relative.contains(RelativeMovement.Y_ROT) ? f_9743_.m_146908_() + yRot : yRot;
        float absXRot = relative.contains(RelativeMovement.X_ROT) ? f_9743_.m_146909_() + xRot : xRot;
        // Records the teleport instead of sending a position packet, so no client confirmation is
        // awaited.
        teleports.add(new Teleport(absX, absY, absZ, absYRot, absXRot));
        f_9743_.m_19890_(absX, absY, absZ, absYRot, absXRot);
    }

    /**
     * Only records the packet; nothing is sent.
     */
    public void m_9829_(Packet<?> packet) {
        sent.add(packet);
    }

    /**
     * Only records the reason; unlike Minecraft, the connection stays open and the player remains.
     */
    public void m_9942_(Component reason) {
        disconnectReason = reason;
    }

    public List<Teleport> getTeleports() {
        return teleports;
    }

    public List<Packet<?>> getSent() {
        return sent;
    }

    public Component getDisconnectReason() {
        return disconnectReason;
    }

    public record Teleport(double x, double y, double z, float yRot, float xRot) {
    }
}
