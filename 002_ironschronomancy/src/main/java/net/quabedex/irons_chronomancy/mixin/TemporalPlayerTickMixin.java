/*
 * Skips the whole player tick while TemporalSimulation reports the player frozen. Otherwise the
 * tick is bracketed by beginEntityTick before its body and endEntityTick at its return.
 */
package net.quabedex.irons_chronomancy.mixin;

import net.minecraft.world.entity.player.Player;
import net.quabedex.irons_chronomancy.time.TemporalSimulation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class TemporalPlayerTickMixin {
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void chrono$playerSimulation(CallbackInfo ci) {
        // Cancelling at HEAD means none of the stock tick body runs for a frozen player.
        if (TemporalSimulation.frozen((Player) (Object) this)) {
            ci.cancel();
        } else {
            TemporalSimulation.beginEntityTick((Player) (Object) this);
        }
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void chrono$playerEnd(CallbackInfo ci) {
        TemporalSimulation.endEntityTick((Player) (Object) this);
    }
}
