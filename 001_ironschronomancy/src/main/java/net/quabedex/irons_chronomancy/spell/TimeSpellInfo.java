/*
 * Builds tooltip lines for time spells by switching on the spell resource's path. Known paths get
 * durations converted from ticks to seconds, plus a radius or range where one applies. Any other
 * path falls back to the scaling helper's lines. Each value is formatted to one decimal place
 * under a translation key built from a fixed prefix.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.time.TemporalAnchorManager;
import net.quabedex.irons_chronomancy.time.TemporalPlayerStateManager;

/** Default tooltip lines of the time spells that do not describe themselves. */
public final class TimeSpellInfo {
	private TimeSpellInfo() {}

	public static List<MutableComponent> describe(AbstractSpell spell, int spellLevel, LivingEntity caster) {
		// Matches on the path only; the namespace is not checked, so another mod's spell with the
		// same path would get the same lines.
		return switch (spell.getSpellResource().m_135815_()) {
			// Ticks divided by 20 give seconds; the 100 tick default shows as 5.0.
			case "time_stop" -> List.of(
				value("duration", ProductionUtilityScaling.duration(spell, spellLevel, SpellConfigParameters.duration(spell)) / 20.0),
				value("radius", ProductionUtilityScaling.range(spell, spellLevel, SpellConfigParameters.radius(spell))));
			case "body_rewind" -> List.of(value("duration", TemporalAnchorManager.durationTicks(TemporalAnchorManager.Kind.BODY, spellLevel) / 20.0));
			case "target_rewind" -> List.of(value("duration", TemporalAnchorManager.durationTicks(TemporalAnchorManager.Kind.TARGET, spellLevel) / 20.0),
				value("range", SpellConfigParameters.targetRange(spell)));
			case "time_debt" -> List.of(value("duration", TemporalPlayerStateManager.DEBT_COLLECT_TICKS / 20.0));
			// Spells with no case here, such as stasis and temporal_wall, get the scaling helper's
			// lines.
			default -> ProductionUtilityScaling.info(spell, spellLevel);
		};
	}

	private static MutableComponent value(String key, double number) {
		// Locale.ROOT keeps a dot as the decimal separator in every client language, so 2.5
		// becomes "2.5" and 10 becomes "10.0".
		return Component.m_237110_("ui.irons_chronomancy." + key, String.format(Locale.ROOT, "%.1f", number));
	}
}
