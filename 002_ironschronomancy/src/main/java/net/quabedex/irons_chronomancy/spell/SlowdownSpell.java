/*
 * Slows one non-allied target for a time. The pre-cast step acquires a target within a
 * level-scaled range. On completion the target is resolved again and the validity, range and
 * line-of-sight checks are repeated. Only then is a timed temporal modifier applied, along with an
 * aura and a sound. Duration, factor and range all scale through progression, which maps the spell
 * level onto 0 to 1.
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
import net.quabedex.irons_chronomancy.time.TemporalSafety;
import net.quabedex.irons_chronomancy.time.TemporalVisuals;

/**
 * Temporarily slows one non-allied living target. The target checks are
 * enforced again when the effect lands, not merely when the cast begins.
 */
public final class SlowdownSpell extends BaseTimeSpell {
    public SlowdownSpell() {
        super("slowdown", SpellRarity.UNCOMMON, 18.0, 30, 1, 8,
                CastType.LONG, 5, 4, 0);
    }

    /**
     * Level 1 maps to 0 and the maximum level maps to 1: with a maximum of 5, level 3 gives 0.5.
     * The divisor is at least 1, so a maximum level of 1 causes no division by zero, and other
     * levels are clamped.
     */
    private double progression(int spellLevel) {
        return Math.max(0.0, Math.min(1.0,
                (spellLevel - 1.0) / Math.max(1, getMaxLevel() - 1)));
    }

    /** Duration grows by up to 50% across the level range. */
    public int durationTicks(int spellLevel) {
        // A configured 100 ticks becomes 150 at maximum level.
        double scale = 1.0 + 0.5 * progression(spellLevel);
        // At least one tick is always returned, even if the configured duration is zero or
        // negative.
        return Math.max(1, (int) Math.round(SpellConfigParameters.duration(this) * scale));
    }

    /** Configured factor plus 0.1 at level 1, minus 0.1 at maximum level, kept within 0.30-0.95. */
    public double temporalFactor(int spellLevel) {
        // With a configured factor of 0.6, level 1 gives 0.7 and the maximum level gives 0.5.
        double strengthened = SpellConfigParameters.factor(this) + 0.1 - 0.2 * progression(spellLevel);
        return Math.max(0.3, Math.min(0.95, strengthened));
    }

    /** Range grows by up to 25% across the level range, capped at 64 blocks. */
    public double targetRange(int spellLevel) {
        return Math.min(64.0, SpellConfigParameters.targetRange(this)
                * (1.0 + 0.25 * progression(spellLevel)));
    }

    private boolean validTarget(LivingEntity caster, LivingEntity target) {
        // Uses vanilla alliance plus TemporalSafety instead of FriendlyTargeting.canHarm. Callers
        // must ensure target is not null.
        return target != caster
                && target.isAlive()
                && !caster.isAlliedTo(target)
                && TemporalSafety.allowsHostileControl(caster, target);
    }

    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData playerMagicData) {
        // The acquisition range depends on the level being cast, so it matches the range
        // re-checked on completion.
        return SpellTargeting.acquire(level, caster, playerMagicData, this, targetRange(spellLevel),
                target -> validTarget(caster, target), false);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        if (level instanceof ServerLevel serverLevel
                && playerMagicData.getAdditionalCastData() instanceof EntityTargetCastData data) {
            LivingEntity target = data.resolve(serverLevel);
            // Range is computed again from the same level so the completion check agrees with
            // acquisition.
            double range = targetRange(spellLevel);
            if (target != null
                    && validTarget(caster, target)
                    && caster.distanceToSqr(target) <= range * range
                    && caster.hasLineOfSight(target)) {
                // The same factor feeds both the modifier and the aura.
                double factor = temporalFactor(spellLevel);
                TemporalModifierManager.applyTimed(serverLevel, target, "slowdown", factor, durationTicks(spellLevel), true);
                TemporalVisuals.timedAura(serverLevel, target, factor, serverLevel.getServer().getTickCount());
                // With a null player the sound plays for everyone nearby, the caster included.
                serverLevel.playSound(null, target.getX(), target.getY(), target.getZ(), ModSounds.TIME_SLOW.get(), SoundSource.PLAYERS, 0.75f, 1.0f);
            }
        }
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.irons_chronomancy.duration", number(durationTicks(spellLevel) / 20.0)),
                Component.translatable("ui.irons_chronomancy.range", number(targetRange(spellLevel))),
                Component.translatable("ui.irons_chronomancy.temporal_rate", number(temporalFactor(spellLevel)))
        );
    }

    private static String number(double value) {
        // Locale.ROOT keeps a dot as the decimal separator in every client language.
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
