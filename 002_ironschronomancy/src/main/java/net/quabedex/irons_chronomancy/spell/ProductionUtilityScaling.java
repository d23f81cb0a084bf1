/*
 * Turns a spell's configured base values and its cast level into the values and tooltip lines used
 * by the utility spells. Every scaled value runs through progress, a 0..1 fraction of the way from
 * level 1 to the spell's maximum level, and each helper puts its own multiplier on top. info picks
 * tooltip lines by the spell's resource path, so a spell with an unlisted path gets an empty list.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.time.TimeStopManager;

/** Level-aware descriptions and values for the utility spells. */
public final class ProductionUtilityScaling {
    /** Borrowed Time boost length in ticks. */
    public static final int BORROWED_BOOST_TICKS = 120;

    /** Borrowed Time lock length in ticks. */
    public static final int BORROWED_LOCK_TICKS = 40;

    private ProductionUtilityScaling() {}

    /** Linear cast-level progression from 0 at level 1 to 1 at maximum level. */
    public static double progress(AbstractSpell spell, int spellLevel) {
        // Dividing by at least 1 keeps a spell whose maximum level is 1 from dividing by zero.
        // With maximum level 5, level 3 gives 2/4 = 0.5, and levels outside the range clamp to 0
        // or 1.
        return Math.max(0.0, Math.min(1.0,
                (spellLevel - 1.0) / Math.max(1, spell.getMaxLevel() - 1)));
    }

    /** Temporal Wall grows by up to 50% across its level range. */
    public static double wallScale(AbstractSpell spell, int spellLevel) {
        return 1.0 + 0.5 * progress(spell, spellLevel);
    }

    public static double wallWidth(AbstractSpell spell, int spellLevel) {
        return SpellConfigParameters.wallWidth(spell) * wallScale(spell, spellLevel);
    }

    public static double wallHeight(AbstractSpell spell, int spellLevel) {
        return SpellConfigParameters.wallHeight(spell);
    }

    /** Gradual +25% range progression. */
    public static double range(AbstractSpell spell, int spellLevel, double base) {
        return base * (1.0 + 0.25 * progress(spell, spellLevel));
    }

    /** Gradual duration progression, capped for Stasis and Time Stop. */
    public static int duration(AbstractSpell spell, int spellLevel, int base) {
        // Stasis can double its base duration by maximum level, while other spells gain at most
        // 50%. Rounding and the floor of 1 keep a short base from scaling to zero ticks; for
        // example, Stasis with base 100 at progress 0.5 gives 150.
        double growth = spell.getSpellResource().getPath().equals("stasis") ? 1.0 : 0.5;
        int scaled = Math.max(1, (int) Math.round(base * (1.0 + growth * progress(spell, spellLevel))));
        // Stasis and Time Stop are capped at 200 ticks.
        String id = spell.getSpellResource().getPath();
        if (id.equals("stasis") || id.equals("time_stop")) return Math.min(TimeStopManager.MAX_CONTINUOUS_FREEZE_TICKS, scaled);
        return scaled;
    }

    /** The configured bonus above 1 applies at 75% to 100% strength across levels. */
    public static double borrowedFactor(AbstractSpell spell, int spellLevel) {
        // The configured factor is clamped to 1..2.5 before the bonus is taken, so a configured
        // 2.0 gives 1.75 at level 1 and 2.0 at maximum level.
        double configured = Math.max(1.0, Math.min(2.5, SpellConfigParameters.factor(spell)));
        double bonus = configured - 1.0;
        return 1.0 + bonus * (0.75 + 0.25 * progress(spell, spellLevel));
    }

    public static List<MutableComponent> info(AbstractSpell spell, int spellLevel) {
        return switch (spell.getSpellResource().getPath()) {
            // Durations are kept in ticks and divided by 20 so the tooltip shows seconds.
            case "temporal_wall" -> List.of(
                    value("duration", duration(spell, spellLevel, SpellConfigParameters.duration(spell)) / 20.0),
                    Component.translatable("ui.irons_chronomancy.wall_size",
                            number(wallWidth(spell, spellLevel)), number(wallHeight(spell, spellLevel)))
            );
            case "stasis" -> List.of(
                    value("duration", duration(spell, spellLevel, SpellConfigParameters.duration(spell)) / 20.0),
                    value("range", range(spell, spellLevel, SpellConfigParameters.targetRange(spell)))
            );
            case "dilated_zone" -> List.of(
                    value("duration", duration(spell, spellLevel, SpellConfigParameters.duration(spell)) / 20.0),
                    value("radius", range(spell, spellLevel, SpellConfigParameters.radius(spell))),
                    Component.translatable("ui.irons_chronomancy.zone_rates",
                            number(SpellConfigParameters.livingFactor(spell)),
                            number(SpellConfigParameters.projectileFactor(spell)))
            );
            case "borrowed_time" -> List.of(
                    value("duration", BORROWED_BOOST_TICKS / 20.0),
                    value("temporal_rate", borrowedFactor(spell, spellLevel)),
                    Component.translatable("ui.irons_chronomancy.payback",
                            number(0.0), number(BORROWED_LOCK_TICKS / 20.0))
            );
            default -> List.of();
        };
    }

    private static MutableComponent value(String key, double number) {
        return Component.translatable("ui.irons_chronomancy." + key, number(number));
    }

    private static String number(double number) {
        // Locale.ROOT keeps a dot as the decimal separator so the regexes match. Trailing zeros
        // and then a bare dot are stripped, turning 1.50 into 1.5, 2.00 into 2 and 0.00 into 0.
        return String.format(Locale.ROOT, "%.2f", number)
                .replaceAll("0+$", "")
                .replaceAll("\\.$", "");
    }
}
