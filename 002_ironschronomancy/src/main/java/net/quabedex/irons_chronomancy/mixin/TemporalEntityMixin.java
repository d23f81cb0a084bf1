/*
 * Adds per-entity temporal state and routes movement, mounting, teleports and direct position
 * changes through the temporal simulation. The frozen, locked and factor fields are written
 * together by chrono$state and read back through the TemporalEntityState interface. A move depth
 * counter tells the setPos hook whether it runs inside move, and a guard lets that hook re-issue a
 * corrected position without handling it twice.
 */
package net.quabedex.irons_chronomancy.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.time.TemporalEntityState;
import net.quabedex.irons_chronomancy.time.TemporalSimulation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class TemporalEntityMixin implements TemporalEntityState {
    @Unique private boolean chrono$frozen;
    @Unique private boolean chrono$locked;
    @Unique private boolean chrono$positionGuard;
    /**
     * Starts at 1.0, which the entity reports until chrono$state is first called.
     */
    @Unique private double chrono$factor = 1.0;
    /**
     * Count of move calls currently running on this entity; above zero means setPos is being
     * called from within move.
     */
    @Unique private int chrono$moveDepth;

    @Override public boolean chrono$frozen() { return chrono$frozen; }
    @Override public boolean chrono$locked() { return chrono$locked; }
    @Override public double chrono$factor() { return chrono$factor; }

    @Override
    public void chrono$state(boolean frozen, boolean locked, double factor) {
        this.chrono$frozen = frozen;
        this.chrono$locked = locked;
        this.chrono$factor = factor;
    }

    @ModifyVariable(method = "move", at = @At("HEAD"), argsOnly = true)
    private Vec3 chrono$movement(Vec3 requested) {
        return TemporalSimulation.movement((Entity) (Object) this, requested);
    }

    @Inject(method = "move", at = @At("HEAD"))
    private void chrono$beginMove(MoverType type, Vec3 movement, CallbackInfo ci) {
        chrono$moveDepth++;
    }

    @Inject(method = "move", at = @At("RETURN"))
    private void chrono$endMove(MoverType type, Vec3 movement, CallbackInfo ci) {
        // Clamped at zero so the counter cannot go negative.
        chrono$moveDepth = Math.max(0, chrono$moveDepth - 1);
    }

    @Inject(method = "startRiding(Lnet/minecraft/world/entity/Entity;Z)Z", at = @At("HEAD"), cancellable = true)
    private void chrono$noMountEscape(Entity vehicle, boolean force, CallbackInfoReturnable<Boolean> cir) {
        // Mounting is refused by returning false before vanilla logic runs when either the rider
        // or the vehicle is stopped.
        if (TemporalSimulation.stopped((Entity) (Object) this) || TemporalSimulation.stopped(vehicle)) {
            cir.setReturnValue(false);
        }
    }

    @Redirect(method = "teleportTo(DDD)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;moveTo(DDDFF)V"))
    private void chrono$nativeTeleport(Entity entity, double x, double y, double z, float yaw, float pitch) {
        // The moveTo call is passed as a runnable to authorizedTeleport instead of being made
        // directly.
        TemporalSimulation.authorizedTeleport(entity, () -> entity.moveTo(x, y, z, yaw, pitch));
    }

    @Inject(method = "setPos(DDD)V", at = @At("HEAD"), cancellable = true)
    private void chrono$directPosition(double x, double y, double z, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (chrono$positionGuard || self.level() == null) return;
        Vec3 requested = new Vec3(x, y, z);
        Vec3 allowed = TemporalSimulation.directPosition(self, requested, chrono$moveDepth > 0);
        // A squared distance under 1e-14, about 1e-7 blocks, counts as unchanged, so the original
        // setPos proceeds.
        if (allowed.distanceToSqr(requested) < 1.0e-14) return;
        // Re-enter setPos with the corrected position; the guard keeps this hook from re-running
        chrono$positionGuard = true;
        try {
            self.setPos(allowed.x, allowed.y, allowed.z);
        } finally {
            chrono$positionGuard = false;
        }
        ci.cancel();
    }
}
