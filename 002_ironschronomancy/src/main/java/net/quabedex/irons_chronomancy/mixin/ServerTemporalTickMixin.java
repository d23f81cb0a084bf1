/*
 * Gates server entity ticking through the temporal simulation. A top-level entity whose outer tick
 * is paused skips its whole tick; otherwise the simulation is told the tick begins and, at the
 * method's return, that it ends. Passengers follow the same pattern and are also skipped while
 * their vehicle is frozen.
 */
package net.quabedex.irons_chronomancy.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.quabedex.irons_chronomancy.time.TemporalSimulation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class ServerTemporalTickMixin {
    @Inject(method = "tickNonPassenger", at = @At("HEAD"), cancellable = true)
    private void chrono$outer(Entity entity, CallbackInfo ci) {
        if (TemporalSimulation.pauseOuterTick(entity)) {
            ci.cancel();
        } else {
            TemporalSimulation.beginEntityTick(entity);
        }
    }

    @Inject(method = "tickPassenger", at = @At("HEAD"), cancellable = true)
    private void chrono$passenger(Entity vehicle, Entity passenger, CallbackInfo ci) {
        if (TemporalSimulation.frozen(vehicle) || TemporalSimulation.pauseOuterTick(passenger)) {
            // Copies the current position and rotation into the previous ones, so a skipped
            // passenger shows no movement between ticks.
            passenger.setOldPosAndRot();
            ci.cancel();
        } else {
            TemporalSimulation.beginEntityTick(passenger);
        }
    }

    @Inject(method = "tickNonPassenger", at = @At("RETURN"))
    private void chrono$outerEnd(Entity entity, CallbackInfo ci) {
        TemporalSimulation.endEntityTick(entity);
    }

    @Inject(method = "tickPassenger", at = @At("RETURN"))
    private void chrono$passengerEnd(Entity vehicle, Entity passenger, CallbackInfo ci) {
        TemporalSimulation.endEntityTick(passenger);
    }
}
