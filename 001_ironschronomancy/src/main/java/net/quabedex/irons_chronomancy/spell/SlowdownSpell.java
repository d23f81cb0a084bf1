/*
 * Puts a timed slowing modifier on a hostile target that is chosen before the cast and checked
 * again when the spell lands. Duration, factor and range come from SpellConfigParameters and are
 * scaled by a 0-to-1 level progression, which also feeds the tooltip in getUniqueInfo. validTarget
 * filters targets at both points, and the effect is applied through TemporalModifierManager under
 * the key slowdown.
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

/** Lowers a hostile target's temporal rate for a limited duration. */
public final class SlowdownSpell extends BaseTimeSpell {
    public SlowdownSpell() {
        super("slowdown", SpellRarity.UNCOMMON, 18.0, 30, 1, 8,
                CastType.LONG, 5, 4, 0);
    }

    /**
     * Maps level 1 to 0 and getMaxLevel() to 1, clamped to that range. The Math.max(1, ...) keeps
     * a one-level spell from dividing by zero. With a maximum of 5, level 3 gives 0.5.
     */
    private double progression(int level) {
        return Math.max(0.0, Math.min(1.0,
                (level - 1.0) / Math.max(1, getMaxLevel() - 1)));
    }

    public int durationTicks(int level) {
        // Stretches the configured duration by up to 50 percent and never returns less than 1
        // tick. For example, 100 ticks at progression 0.5 gives 125.
        return Math.max(1, (int) Math.round(SpellConfigParameters.duration(this)
                * (1.0 + 0.5 * progression(level))));
    }

    public double temporalFactor(int level) {
        // Starts 0.10 above the configured factor and drops by up to 0.20 as the level rises,
        // clamped to 0.30..0.95. A configured 0.5 gives 0.6 at level 1 and 0.4 at the top level.
        double base = SpellConfigParameters.factor(this) + 0.10;
        return Math.max(0.30, Math.min(0.95, base - 0.20 * progression(level)));
    }

    public double targetRange(int level) {
        // Grows the configured range by up to 25 percent, capped at 64.
        return Math.min(64.0, SpellConfigParameters.targetRange(this)
                * (1.0 + 0.25 * progression(level)));
    }

    private boolean validTarget(LivingEntity caster, LivingEntity target) {
        return target != caster && target.m_6084_()
                && !caster.m_7307_(target)
                && TemporalSafety.allowsHostileControl(caster, target);
    }

    @Override
    public boolean checkPreCastConditions(Level level, int spellLevel,
            LivingEntity caster, MagicData playerMagicData) {
        return SpellTargeting.acquire(level, caster, playerMagicData, this,
                targetRange(spellLevel), target -> validTarget(caster, target), false);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster,
            CastSource castSource, MagicData playerMagicData) {
        if (level instanceof ServerLevel serverLevel
                && playerMagicData.getAdditionalCastData() instanceof EntityTargetCastData data) {
            LivingEntity target = data.resolve(serverLevel);
            double range = targetRange(spellLevel);
            // The stored target is checked again at cast time because it may have moved or changed
            // since targeting. Distance is compared squared against range squared.
            if (target != null && validTarget(caster, target)
                    && caster.m_20280_(target) <= range * range && caster.m_142582_(target)) {
                double factor = temporalFactor(spellLevel);
                TemporalModifierManager.applyTimed(serverLevel, target, "slowdown",
                        factor, durationTicks(spellLevel), true);
                TemporalVisuals.timedAura(serverLevel, target, factor,
                        serverLevel.m_7654_().m_129921_());
                serverLevel.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        ModSounds.TIME_SLOW.get(), SoundSource.PLAYERS, 0.75f, 1.0f);
            }
        }
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.m_237110_("ui.irons_chronomancy.duration",
                        number(durationTicks(spellLevel) / 20.0)),
                Component.m_237110_("ui.irons_chronomancy.range",
                        number(targetRange(spellLevel))),
                Component.m_237110_("ui.irons_chronomancy.temporal_rate",
                        number(temporalFactor(spellLevel))));
    }

    private static String number(double value) {
        // Locale.ROOT keeps the decimal point as a dot whatever the default locale.
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
