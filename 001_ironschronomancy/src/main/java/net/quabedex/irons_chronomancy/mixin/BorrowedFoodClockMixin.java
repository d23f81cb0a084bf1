/*
 * At the head of each FoodData tick that passes the guard, advances the shadowed counter f_38699_
 * by extra steps when the player's borrowed regeneration factor exceeds 1. Fractional steps carry
 * between ticks in chrono$regenRemainder.
 */
package net.quabedex.irons_chronomancy.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.GameRules;
import net.quabedex.irons_chronomancy.time.TemporalModifierManager;
import net.quabedex.irons_chronomancy.time.TemporalSimulation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Compensates only the borrowed regeneration clock and degrades smoothly to zero. */
@Mixin(FoodData.class)
public abstract class BorrowedFoodClockMixin {
    @Shadow private int f_38699_;
    @Shadow private int f_38696_;
    @Unique private double chrono$regenRemainder;

    @Inject(method = "tick", at = @At("HEAD"))
    private void chrono$regenerationClock(Player player, CallbackInfo ci) {
        double factor = TemporalModifierManager.borrowedRegenerationFactor(player);
        if (player.m_9236_().f_46443_ || factor <= 1.0
                || TemporalSimulation.frozen(player) || f_38696_ < 18
                || !player.m_36325_()
                || !player.m_9236_().m_46469_().m_46207_(GameRules.f_46139_)) {
            // Any skipped tick discards the fractional carry, so progress banked earlier never
            // lands after a pause or freeze.
            chrono$regenRemainder = 0; return;
        }
        // At most 1.5 extra steps accrue per tick. Factor 1.4 adds 0.4 per tick, giving 0, 0, then
        // 1 with 0.2 carried; factor 3 is capped at 1.5 and alternates 1 and 2.
        chrono$regenRemainder += Math.min(1.5, factor - 1.0);
        int extra = (int) chrono$regenRemainder;
        chrono$regenRemainder -= extra;
        f_38699_ += extra;
    }
}
