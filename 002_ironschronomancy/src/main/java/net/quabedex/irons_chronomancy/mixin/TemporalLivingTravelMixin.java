/*
 * Brackets each LivingEntity.travel call with TemporalSimulation.beginNativeTravel and
 * endNativeTravel. It also routes the friction-influenced ground speed through
 * TemporalSimulation.canonicalGroundInput.
 */
package net.quabedex.irons_chronomancy.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.time.TemporalSimulation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class TemporalLivingTravelMixin {
    @Inject(method = "travel", at = @At("HEAD"))
    private void chrono$begin(Vec3 input, CallbackInfo ci) {
        TemporalSimulation.beginNativeTravel((LivingEntity) (Object) this);
    }
    /**
     * The RETURN injection runs at every normal return of travel, pairing each end call with the
     * begin call made at HEAD.
     */
    @Inject(method = "travel", at = @At("RETURN"))
    private void chrono$end(Vec3 input, CallbackInfo ci) {
        TemporalSimulation.endNativeTravel((LivingEntity) (Object) this);
    }

    /** Normalizes the friction-influenced ground speed so the slow is applied once. */
    @Inject(method = "getFrictionInfluencedSpeed", at = @At("RETURN"), cancellable = true)
    private void chrono$singleGroundSlow(float friction, CallbackInfoReturnable<Float> cir) {
        // The original speed is computed first and passed in, and whatever canonicalGroundInput
        // returns replaces it.
        cir.setReturnValue(TemporalSimulation.canonicalGroundInput((LivingEntity) (Object) this,
                cir.getReturnValue()));
    }
}
