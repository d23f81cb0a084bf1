/*
 * Speeds up either the caster, when sneaking, or one friendly target for a limited time. The
 * pre-cast step stores the chosen entity as cast data. On completion it is resolved again and
 * re-validated through FriendlyTargeting.validSupportCompletion. Only then is a timed modifier
 * applied with a level-scaled factor and duration, plus an aura and a sound.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.time.TemporalModifierManager;
import net.quabedex.irons_chronomancy.time.TemporalVisuals;

/** Temporarily speeds up the caster or one friendly target. */
public final class SpeedupSpell extends BaseTimeSpell {
    public SpeedupSpell() {
        super("speedup", SpellRarity.UNCOMMON, 24.0, 30, 1, 10,
                CastType.LONG, 4, 5, 0);
    }

    /** Duration grows by up to 50% across the level range. */
    public int durationTicks(int spellLevel) {
        // A configured 100 ticks becomes 150 at maximum level, and the result is never below one
        // tick.
        double scale = 1.0 + 0.5 * levelProgression(spellLevel);
        return Math.max(1, (int) Math.round(SpellConfigParameters.duration(this) * scale));
    }

    /** The configured gain applies at 80% to 120% strength across levels, kept within 1.05-2.5. */
    public double temporalFactor(int spellLevel) {
        // Only the part of the configured factor above 1 is scaled. A configured 1.5 gives a gain
        // of 0.5, which makes 1.4 at the lowest level and 1.6 at the highest.
        double gain = SpellConfigParameters.factor(this) - 1.0;
        // The clamp keeps a speedup in effect: a configured factor of 1 or less still yields 1.05.
        return Math.max(1.05, Math.min(2.5, 1.0 + gain * (0.8 + 0.4 * levelProgression(spellLevel))));
    }

    /**
     * Range grows by up to 25% across levels and is capped at 64 blocks: 20 configured blocks
     * become 25 at maximum level.
     */
    public double targetRange(int spellLevel) {
        return Math.min(64.0, SpellConfigParameters.targetRange(this)
                * (1.0 + 0.25 * levelProgression(spellLevel)));
    }

    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData playerMagicData) {
        // Sneaking targets the caster directly and skips acquisition. isFriendly on the caster
        // itself only checks that the caster is valid.
        if (caster.isShiftKeyDown() && FriendlyTargeting.isFriendly(caster, caster)) {
            playerMagicData.setAdditionalCastData(new EntityTargetCastData(caster));
            return true;
        }
        // Acquisition accepts only entities isFriendly approves for this caster.
        return SpellTargeting.acquire(level, caster, playerMagicData, this, targetRange(spellLevel),
                target -> FriendlyTargeting.isFriendly(caster, target), true);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        if (level instanceof ServerLevel serverLevel
                && playerMagicData.getAdditionalCastData() instanceof EntityTargetCastData data) {
            LivingEntity target = data.resolve(serverLevel);
            // validSupportCompletion also rejects a null target, and it skips the range and sight
            // checks when the target is the caster.
            if (FriendlyTargeting.validSupportCompletion(caster, target, targetRange(spellLevel))) {
                double factor = temporalFactor(spellLevel);
                // Unlike slowdown, the final flag passed to applyTimed is false.
                TemporalModifierManager.applyTimed(serverLevel, target, "speedup", factor, durationTicks(spellLevel), false);
                TemporalVisuals.timedAura(serverLevel, target, factor, serverLevel.getServer().getTickCount());
                serverLevel.playSound(null, target.getX(), target.getY(), target.getZ(), ModSounds.TIME_ACCELERATE.get(), SoundSource.PLAYERS, 0.75f, 1.0f);
            }
        }
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.irons_chronomancy.duration", number(durationTicks(spellLevel) / 20.0)),
                Component.translatable("ui.irons_chronomancy.range", number(targetRange(spellLevel))),
                Component.translatable("ui.irons_chronomancy.temporal_rate", number(temporalFactor(spellLevel))),
                Component.translatable("ui.irons_chronomancy.acceleration_targeting")
        );
    }

    private static String number(double value) {
        // Locale.ROOT keeps tooltip numbers formatted the same in every client language.
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
