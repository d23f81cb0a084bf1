/*
 * Raises a wall of stopped time at a fixed distance in front of the caster. On the server, the
 * cast passes the distance, the level-scaled width and height and a level-scaled configured
 * duration to TimeStopManager.createWall. Its tooltip lines come from the same scaling helper.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.time.TimeStopManager;

/** Raises a wall of stopped time in front of the caster. */
public final class TemporalWallSpell extends BaseTimeSpell {
	/** Distance from the caster to the wall's centre, in blocks. */
	private static final double DISTANCE = 2.0;

	/**
	 * Its configured duration default is changed to 200 ticks in SpellConfigParameters.defaults.
	 */
	public TemporalWallSpell() { super("temporal_wall", SpellRarity.UNCOMMON, 16.0, 40, 0, 10, CastType.LONG, 3, 10, 0); }

	@Override public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
		// Only the server builds the wall; on the client only the base onCast runs.
		if (level instanceof ServerLevel serverLevel) TimeStopManager.createWall(serverLevel, entity, DISTANCE,
			ProductionUtilityScaling.wallWidth(this, spellLevel), ProductionUtilityScaling.wallHeight(this, spellLevel),
			ProductionUtilityScaling.duration(this, spellLevel, SpellConfigParameters.duration(this)));
		super.onCast(level, spellLevel, entity, source, data);
	}

	/**
	 * Tooltip lines come from the same scaling helper that sizes the wall, so the shown values
	 * follow spell level.
	 */
	@Override public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) { return ProductionUtilityScaling.info(this, spellLevel); }
}
