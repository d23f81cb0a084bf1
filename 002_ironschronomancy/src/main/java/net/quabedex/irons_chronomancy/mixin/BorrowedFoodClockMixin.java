/*
 * Speeds up natural health regeneration on the server by advancing the food regeneration timer
 * before each food tick runs. The boost applies only while the borrowed factor is above 1, the
 * player is hurt and not frozen, food is at least 18 and natural regeneration is on.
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

@Mixin(FoodData.class)
public abstract class BorrowedFoodClockMixin {
    @Shadow private int tickTimer;
    @Shadow private int foodLevel;

    @Unique private double chrono$regenRemainder;

    @Inject(method = "tick", at = @At("HEAD"))
    private void chrono$regenerationClock(Player player, CallbackInfo ci) {
        double factor = TemporalModifierManager.borrowedRegenerationFactor(player);
        if (player.level().isClientSide || factor <= 1.0 || TemporalSimulation.frozen(player)
                || foodLevel < 18 || !player.isHurt()
                || !player.level().getGameRules().getBoolean(GameRules.RULE_NATURAL_REGENERATION)) {
            // Any tick without the boost drops the leftover fraction, so it never carries into a
            // later streak.
            chrono$regenRemainder = 0.0;
            return;
        }
        // Advance the vanilla regeneration timer by the extra fraction, carrying leftovers between ticks
        chrono$regenRemainder += Math.min(1.5, factor - 1.0);
        int extra = (int) chrono$regenRemainder;
        chrono$regenRemainder -= extra;
        tickTimer += extra;
    }
}
