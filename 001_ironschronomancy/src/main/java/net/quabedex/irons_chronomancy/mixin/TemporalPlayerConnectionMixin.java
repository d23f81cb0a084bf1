/*
 * Holds a player's connection still while TemporalSimulation reports the player, or the entity
 * from m_20201_(), as stopped. In that case, four shadowed fields are reset at the head of each
 * tick, and move and vehicle packets are cancelled before the stock handler runs. Otherwise, the
 * move calls these packets trigger and the teleport's absMoveTo are handed to TemporalSimulation
 * as callbacks instead of being called directly.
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
    public ServerPlayer f_9743_;

    @Shadow
    private boolean f_9736_;

    @Shadow
    private boolean f_9738_;

    @Shadow
    private int f_9737_;

    @Shadow
    private int f_9739_;

    /**
     * Starts at -100 so the throttle check now - chrono$lastCorrection >= 10 passes on the first
     * correction for any now of -90 or more; it is written only when a correction is sent.
     */
    @Unique
    private long chrono$lastCorrection = -100L;

    @Inject(method = "tick", at = @At("HEAD"))
    private void chrono$keepAlive(CallbackInfo ci) {
        if (TemporalSimulation.stopped(this.f_9743_)
                || TemporalSimulation.stopped(this.f_9743_.m_20201_())) {
            this.f_9738_ = false;
            this.f_9736_ = false;
            this.f_9739_ = 0;
            this.f_9737_ = 0;
        }
    }

    @Inject(method = "handleMovePlayer", at = @At("HEAD"), cancellable = true)
    private void chrono$rejectMovement(
            ServerboundMovePlayerPacket packet, CallbackInfo ci
    ) {
        // Intercepts only when m_18695_() is true and the player itself is stopped; in every other
        // case the stock handler runs untouched.
        if (!this.f_9743_.m_284548_().m_7654_()
                .m_18695_()
                || !TemporalSimulation.stopped(this.f_9743_)) {
            return;
        }

        float yaw = packet.m_134131_(this.f_9743_.m_146908_());
        float pitch = packet.m_134142_(this.f_9743_.m_146909_());
        // Only finite rotation from the packet is copied onto the stopped player; position is
        // never taken from it.
        if (Float.isFinite(yaw) && Float.isFinite(pitch)) {
            this.f_9743_.m_146922_(yaw);
            this.f_9743_.m_146926_(pitch);
        }

        // Each getter is given the current coordinate, so each delta measures how far the packet's
        // position lies from where the server holds the player.
        double dx = packet.m_134129_(this.f_9743_.m_20185_())
                - this.f_9743_.m_20185_();
        double dy = packet.m_134140_(this.f_9743_.m_20186_())
                - this.f_9743_.m_20186_();
        double dz = packet.m_134146_(this.f_9743_.m_20189_())
                - this.f_9743_.m_20189_();
        long now = this.f_9743_.m_284548_().m_7654_().m_129921_();
        // Snap the client back to its frozen position, at most every 10 ticks
        if (dx * dx + dy * dy + dz * dz > 1.0e-6D
                && now - this.chrono$lastCorrection >= 10L) {
            // Example: an offset of 0.01 along x gives 1.0e-4, above the threshold; a correction
            // at now = 40 blocks further ones until now = 50.
            this.chrono$lastCorrection = now;
            this.f_9743_.f_8906_.m_9774_(
                    this.f_9743_.m_20185_(), this.f_9743_.m_20186_(),
                    this.f_9743_.m_20189_(), this.f_9743_.m_146908_(),
                    this.f_9743_.m_146909_());
        }

        this.f_9736_ = false;
        this.f_9737_ = 0;
        ci.cancel();
    }

    /**
     * The move call inside handleMovePlayer is not made directly but passed, with the moving
     * player, to acceptClientMovement as a callback.
     */
    @Redirect(method = "handleMovePlayer", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/server/level/ServerPlayer;move(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V"))
    private void chrono$reportedPlayerMovement(
            ServerPlayer target, MoverType type, Vec3 movement
    ) {
        TemporalSimulation.acceptClientMovement(
                target, () -> target.m_6478_(type, movement));
    }

    @Redirect(method = "handleMoveVehicle", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/world/entity/Entity;move(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V"))
    private void chrono$reportedVehicleMovement(
            Entity target, MoverType type, Vec3 movement
    ) {
        TemporalSimulation.acceptClientMovement(
                target, () -> target.m_6478_(type, movement));
    }

    /**
     * The same wrapping applies to absMoveTo in this teleport overload, routed through
     * authorizedTeleport.
     */
    @Redirect(method = "teleport(DDDFFLjava/util/Set;)V", at = @At(value =
            "INVOKE", target =
            "Lnet/minecraft/server/level/ServerPlayer;absMoveTo(DDDFF)V"))
    private void chrono$nativeTeleport(
            ServerPlayer target, double x, double y, double z, float yaw,
            float pitch
    ) {
        TemporalSimulation.authorizedTeleport(
                target, () -> target.m_19890_(x, y, z, yaw, pitch));
    }

    @Inject(method = "handleMoveVehicle", at = @At("HEAD"), cancellable = true)
    private void chrono$rejectVehicle(
            ServerboundMoveVehiclePacket packet, CallbackInfo ci
    ) {
        // Unlike the movement handler, a stopped m_20201_() entity alone is enough here, no
        // correction is sent, and only f_9738_ and f_9739_ are cleared before cancelling.
        if (this.f_9743_.m_284548_().m_7654_().m_18695_()
                && (TemporalSimulation.stopped(this.f_9743_)
                || TemporalSimulation.stopped(this.f_9743_.m_20201_()))) {
            this.f_9738_ = false;
            this.f_9739_ = 0;
            ci.cancel();
        }
    }
}
