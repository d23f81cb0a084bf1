/*
 * Puts a timed speeding modifier on a friendly target, or on the caster when m_6144_() holds. The
 * target is chosen before the cast and revalidated with validSupportCompletion when the spell
 * lands. Duration, factor and range come from SpellConfigParameters and grow with
 * levelProgression, and the same values fill the tooltip. The modifier goes through
 * TemporalModifierManager under the key speedup.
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

/** Raise a friendly target's temporal rate for a bounded duration. */
public final class SpeedupSpell extends BaseTimeSpell {
    public SpeedupSpell() {
        super("speedup", SpellRarity.UNCOMMON, 24.0, 30, 1, 10,
                CastType.LONG, 4, 5, 0);
    }

    public int durationTicks(int spellLevel) {
        // Multiplies the configured duration by 1 + 0.5 × levelProgression and never returns less
        // than 1 tick. For example, 100 ticks at progression 1.0 gives 150.
        return Math.max(1, (int) Math.round(SpellConfigParameters.duration(this)
                * (1.0 + 0.5 * levelProgression(spellLevel))));
    }

    public double temporalFactor(int spellLevel) {
        // Only the part of the configured factor above 1.0 is scaled, by 0.8 + 0.4 ×
        // levelProgression, and the result is then clamped to 1.05..2.5. A configured 1.5 at
        // progression 0.5 gives 1 + 0.5 × 1.0 = 1.5, while a configured 1.0 ends at 1.05.
        double base = 1.0 + (SpellConfigParameters.factor(this) - 1.0)
                * (0.8 + 0.4 * levelProgression(spellLevel));
        return Math.max(1.05, Math.min(2.5, base));
    }

    public double targetRange(int spellLevel) {
        // Grows the configured range by 25 percent per unit of levelProgression, capped at 64.
        return Math.min(64.0, SpellConfigParameters.targetRange(this)
                * (1.0 + 0.25 * levelProgression(spellLevel)));
    }

    @Override
    public boolean checkPreCastConditions(Level level, int spellLevel,
            LivingEntity caster, MagicData playerMagicData) {
        // With m_6144_() true, the caster targets itself without a search. SpellTargeting.acquire
        // is called with true here, where the other spells pass false.
        if (caster.m_6144_() && FriendlyTargeting.isFriendly(caster, caster)) {
            playerMagicData.setAdditionalCastData(new EntityTargetCastData(caster));
            return true;
        }
        return SpellTargeting.acquire(
                level, caster, playerMagicData, this, targetRange(spellLevel),
                target -> FriendlyTargeting.isFriendly(caster, target), true);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster,
            CastSource castSource, MagicData playerMagicData) {
        if (level instanceof ServerLevel serverLevel
                && playerMagicData.getAdditionalCastData() instanceof EntityTargetCastData data) {
            LivingEntity target = data.resolve(serverLevel);
            // This check rejects a null resolved target and applies the range and line-of-sight
            // checks only to targets other than the caster.
            if (FriendlyTargeting.validSupportCompletion(caster, target, targetRange(spellLevel))) {
                double factor = temporalFactor(spellLevel);
                TemporalModifierManager.applyTimed(serverLevel, target, "speedup",
                        factor, durationTicks(spellLevel), false);
                TemporalVisuals.timedAura(serverLevel, target, factor,
                        serverLevel.m_7654_().m_129921_());
                serverLevel.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        ModSounds.TIME_ACCELERATE.get(), SoundSource.PLAYERS, 0.75f, 1.0f);
            }
        }
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(
            int spellLevel, LivingEntity caster) {
        return List.of(
                Component.m_237110_("ui.irons_chronomancy.duration",
                        number(durationTicks(spellLevel) / 20.0)),
                Component.m_237110_("ui.irons_chronomancy.range",
                        number(targetRange(spellLevel))),
                Component.m_237110_("ui.irons_chronomancy.temporal_rate",
                        number(temporalFactor(spellLevel))),
                Component.m_237115_("ui.irons_chronomancy.acceleration_targeting"));
    }

    private static String number(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
