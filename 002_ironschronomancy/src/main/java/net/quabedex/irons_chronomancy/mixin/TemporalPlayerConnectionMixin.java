/*
 * Freezes a player on the server while TemporalSimulation reports them, or the entity they ride,
 * as stopped, by hooking the per-player packet listener. While stopped, each tick clears the
 * floating flags and above-ground counters, so hanging in mid-air doesn't trip vanilla's flying
 * kick. Movement packets are cancelled at their head, keeping only the rotation and sending a
 * throttled snap-back when the client has drifted. Moves that still reach vanilla, and the
 * position set inside vanilla's teleport, are handed to TemporalSimulation as callbacks.
 */
package net.quabedex.irons_chronomancy.mixin;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.time.TemporalSimulation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class TemporalPlayerConnectionMixin {
    @Shadow
    public ServerPlayer player;

    @Shadow
    private boolean clientIsFloating;

    @Shadow
    private boolean clientVehicleIsFloating;

    @Shadow
    private int aboveGroundTickCount;

    @Shadow
    private int aboveGroundVehicleTickCount;

    /**
     * Server tick of the last snap-back; starting at -100 lets the first one through at once: at
     * tick 0, 0 - (-100) = 100, which meets the 10-tick gap.
     */
    @Unique
    private long chrono$lastCorrection = -100L;

    @Inject(method = "tick", at = @At("HEAD"))
    private void chrono$keepAlive(CallbackInfo ci) {
        // getRootVehicle gives the player itself when not riding, so the second test only adds the
        // case of a stopped mount.
        if (TemporalSimulation.stopped(this.player)
                || TemporalSimulation.stopped(this.player.getRootVehicle())) {
            this.clientVehicleIsFloating = false;
            this.clientIsFloating = false;
            this.aboveGroundVehicleTickCount = 0;
            this.aboveGroundTickCount = 0;
        }
    }

    @Inject(method = "handleMovePlayer", at = @At("HEAD"), cancellable = true)
    private void chrono$rejectMovement(
            ServerboundMovePlayerPacket packet, CallbackInfo ci
    ) {
        // Vanilla moves the packet from the network thread to the server thread before handling
        // it; returning here on the network-thread pass means the freeze logic runs once, on the
        // server thread.
        if (!this.player.serverLevel().getServer().isSameThread()
                || !TemporalSimulation.stopped(this.player)) {
            return;
        }

        // Packets without rotation fall back to the current angles, so the look stays as it was;
        // non-finite angles are dropped.
        float yaw = packet.getYRot(this.player.getYRot());
        float pitch = packet.getXRot(this.player.getXRot());
        if (Float.isFinite(yaw) && Float.isFinite(pitch)) {
            this.player.setYRot(yaw);
            this.player.setXRot(pitch);
        }

        double dx = packet.getX(this.player.getX())
                - this.player.getX();
        double dy = packet.getY(this.player.getY())
                - this.player.getY();
        double dz = packet.getZ(this.player.getZ())
                - this.player.getZ();
        long now = this.player.serverLevel().getServer().getTickCount();
        // Snap the client back to its frozen position, at most every 10 ticks
        if (dx * dx + dy * dy + dz * dz > 1.0e-6D
                && now - this.chrono$lastCorrection >= 10L) {
            // The threshold is 0.001 blocks, squared: 0.01 blocks of drift gives 1e-4 and
            // qualifies, and a snap-back at tick 200 holds the next one off until tick 210.
            this.chrono$lastCorrection = now;
            // The five-argument teleport goes through the overload that takes a Set, so this
            // snap-back also passes through authorizedTeleport below.
            this.player.connection.teleport(
                    this.player.getX(), this.player.getY(),
                    this.player.getZ(), this.player.getYRot(),
                    this.player.getXRot());
        }

        this.clientIsFloating = false;
        this.aboveGroundTickCount = 0;
        // Cancelling skips the rest of vanilla's handler, so the reported position is never
        // applied.
        ci.cancel();
    }

    @Redirect(method = "handleMovePlayer", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/server/level/ServerPlayer;move(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V"))
    private void chrono$reportedPlayerMovement(
            ServerPlayer target, MoverType type, Vec3 movement
    ) {
        // Reached only for players who are not stopped; vanilla's move then runs only through
        // acceptClientMovement, as a callback.
        TemporalSimulation.acceptClientMovement(
                target, () -> target.move(type, movement));
    }

    @Redirect(method = "handleMoveVehicle", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/world/entity/Entity;move(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V"))
    private void chrono$reportedVehicleMovement(
            Entity target, MoverType type, Vec3 movement
    ) {
        TemporalSimulation.acceptClientMovement(
                target, () -> target.move(type, movement));
    }

    @Redirect(method = "teleport(DDDFFLjava/util/Set;)V", at = @At(value =
            "INVOKE", target =
            "Lnet/minecraft/server/level/ServerPlayer;absMoveTo(DDDFF)V"))
    private void chrono$nativeTeleport(
            ServerPlayer target, double x, double y, double z, float yaw,
            float pitch
    ) {
        // Only the position change inside the teleport is wrapped; the rest of vanilla's teleport
        // runs unchanged.
        TemporalSimulation.authorizedTeleport(
                target, () -> target.absMoveTo(x, y, z, yaw, pitch));
    }

    @Inject(method = "handleMoveVehicle", at = @At("HEAD"), cancellable = true)
    private void chrono$rejectVehicle(
            ServerboundMoveVehiclePacket packet, CallbackInfo ci
    ) {
        // Vehicle packets get no rotation update or snap-back while stopped; they are simply
        // dropped.
        if (this.player.serverLevel().getServer().isSameThread()
                && (TemporalSimulation.stopped(this.player)
                || TemporalSimulation.stopped(this.player.getRootVehicle()))) {
            this.clientVehicleIsFloating = false;
            this.aboveGroundVehicleTickCount = 0;
            ci.cancel();
        }
    }
}
