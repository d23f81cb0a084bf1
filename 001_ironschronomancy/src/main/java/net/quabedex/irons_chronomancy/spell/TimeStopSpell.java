/*
 * Stops time in a sphere around the caster. On the server, the cast creates a TimeStopManager zone
 * whose radius and duration are configured values scaled by spell level.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.time.TimeStopManager;

/** Stops time in a sphere around the caster. */
public final class TimeStopSpell extends BaseTimeSpell {
	public TimeStopSpell() { super("time_stop", SpellRarity.EPIC, 45.0, 100, 0, 20, CastType.LONG, 3, 25, 0); }

	@Override public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
		// The radius starts from the time_stop default of 10 set in
		// SpellConfigParameters.defaults, unless the config overrides it; only the server creates
		// the zone.
		if (level instanceof ServerLevel serverLevel) TimeStopManager.createZone(serverLevel, entity,
			ProductionUtilityScaling.range(this, spellLevel, SpellConfigParameters.radius(this)),
			ProductionUtilityScaling.duration(this, spellLevel, SpellConfigParameters.duration(this)), true, true);
		super.onCast(level, spellLevel, entity, source, data);
	}
}
