/*
 * Turns a spell's level into scaled values and builds the tooltip lines from those same functions,
 * so the numbers shown match what casting uses. Every scaled value starts from progress, a 0..1
 * fraction of the way from level 1 to the spell's maximum level. Wall width, range and duration
 * grow linearly with it, and so does the borrowed-time factor. info chooses which lines to show
 * from the spell's resource path.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.time.TimeStopManager;

/** One deterministic contract for upgraded numbers in cast math and tooltips. */
public final class ProductionUtilityScaling {
    private ProductionUtilityScaling() {
    }

    /**
     * With a maximum level of 5, level 3 gives 2/4 = 0.5. When the maximum level is 1, the divisor
     * is held at 1, so the result is 0 instead of a division by zero.
     */
    public static double progress(AbstractSpell spell, int level) {
        return Math.max(0.0, Math.min(1.0,
                (level - 1.0) / Math.max(1, spell.getMaxLevel() - 1)));
    }

    /**
     * Scales from 1.0 at level 1 to 1.5 at the maximum level.
     */
    public static double wallScale(AbstractSpell spell, int level) {
        return 1.0 + 0.5 * progress(spell, level);
    }

    public static double wallWidth(AbstractSpell spell, int level) {
        return SpellConfigParameters.wallWidth(spell) * wallScale(spell, level);
    }

    /**
     * Height stays at the configured value at every level.
     */
    public static double wallHeight(AbstractSpell spell, int level) {
        return SpellConfigParameters.wallHeight(spell);
    }

    /**
     * Grows by up to 25 percent at the maximum level.
     */
    public static double range(AbstractSpell spell, int level, double base) {
        return base * (1.0 + 0.25 * progress(spell, level));
    }

    public static int duration(AbstractSpell spell, int level, int base) {
        // Stasis durations can double with level, while other spells grow by up to half.
        double growth = spell.getSpellResource().m_135815_().equals("stasis") ? 1.0 : 0.5;
        // For stasis at the maximum level with a base of 100, this gives 200. The result is never
        // below 1 tick.
        int result = Math.max(1, (int) Math.round(base * (1.0 + growth * progress(spell, level))));
        String id = spell.getSpellResource().m_135815_();
        // Only stasis and time_stop are capped at TimeStopManager.MAX_CONTINUOUS_FREEZE_TICKS.
        return !id.equals("stasis") && !id.equals("time_stop")
                ? result : Math.min(TimeStopManager.MAX_CONTINUOUS_FREEZE_TICKS, result);
    }

    public static final int BORROWED_BOOST_TICKS = 120;
    public static final int BORROWED_LOCK_TICKS = 40;

    /** 75% of the configured bonus over 1.0 at minimum level, 100% at maximum level. */
    public static double borrowedFactor(AbstractSpell spell, int level) {
        // If the configured factor is 2.0, the result is 1.75 at level 1 and 2.0 at the maximum
        // level.
        double configured = Math.max(1.0, Math.min(2.5, SpellConfigParameters.factor(spell)));
        return 1.0 + (configured - 1.0) * (0.75 + 0.25 * progress(spell, level));
    }

    public static List<MutableComponent> info(AbstractSpell spell, int level) {
        return switch (spell.getSpellResource().m_135815_()) {
            // Durations are stored in ticks and are divided by 20 to show seconds.
            case "temporal_wall" -> List.of(
                    value("duration", duration(spell, level,
                            SpellConfigParameters.duration(spell)) / 20.0),
                    Component.m_237110_("ui.irons_chronomancy.wall_size",
                            number(wallWidth(spell, level)),
                            number(wallHeight(spell, level))));
            case "dilated_zone" -> List.of(
                    value("duration", duration(spell, level,
                            SpellConfigParameters.duration(spell)) / 20.0),
                    value("radius", range(spell, level,
                            SpellConfigParameters.radius(spell))),
                    Component.m_237110_("ui.irons_chronomancy.zone_rates",
                            number(SpellConfigParameters.livingFactor(spell)),
                            number(SpellConfigParameters.projectileFactor(spell))));
            case "stasis" -> List.of(
                    value("duration", duration(spell, level,
                            SpellConfigParameters.duration(spell)) / 20.0),
                    value("range", range(spell, level,
                            SpellConfigParameters.targetRange(spell))));
            // The payback line shows a factor of 0 for BORROWED_LOCK_TICKS, which is 2 seconds.
            case "borrowed_time" -> List.of(
                    value("duration", BORROWED_BOOST_TICKS / 20.0),
                    value("temporal_rate", borrowedFactor(spell, level)),
                    Component.m_237110_("ui.irons_chronomancy.payback",
                            number(0.0), number(BORROWED_LOCK_TICKS / 20.0)));
            // Any spell not listed here gets no extra lines.
            default -> List.of();
        };
    }

    private static MutableComponent value(String key, double value) {
        return Component.m_237110_("ui.irons_chronomancy." + key, number(value));
    }

    /**
     * Strips trailing zeros and then any trailing dot: 1.50 becomes "1.5", and 2.00 becomes "2".
     */
    private static String number(double value) {
        return String.format(Locale.ROOT, "%.2f", value)
                .replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}
