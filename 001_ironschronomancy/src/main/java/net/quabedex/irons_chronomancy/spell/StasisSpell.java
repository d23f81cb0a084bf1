/*
 * Lets a caster freeze one living target chosen by aim. The pre-cast check aims along the caster's
 * look within a level-scaled range and stores the target in the cast data. The cast then resolves
 * that stored target on the server and freezes it for a level-scaled configured duration.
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
import net.quabedex.irons_chronomancy.time.TemporalSafety;
import net.quabedex.irons_chronomancy.time.TimeStopManager;

/** Freezes one hostile target in time. */
public final class StasisSpell extends BaseTimeSpell {
	public StasisSpell() { super("stasis", SpellRarity.UNCOMMON, 16.0, 40, 0, 10, CastType.LONG, 3, 10, 0); }

	/**
	 * Configured target range scaled by spell level through the shared scaling helper.
	 */
	private double range(int spellLevel) { return ProductionUtilityScaling.range(this, spellLevel, SpellConfigParameters.targetRange(this)); }

	@Override public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData data) {
		// The filter rejects the caster and any target that TemporalSafety refuses for hostile
		// control; allowSelf is false, so with no valid target nothing is stored and the check
		// fails.
		return SpellTargeting.acquire(level, entity, data, this, range(spellLevel),
			target -> target != entity && TemporalSafety.allowsHostileControl(entity, target), false, false);
	}

	@Override public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
		// Acts only on the server and only when the pre-cast check left an entity target; if
		// resolve returns null, as when the target is gone, no freeze happens but the base onCast
		// still runs.
		if (level instanceof ServerLevel serverLevel && data.getAdditionalCastData() instanceof EntityTargetCastData targetData) {
			LivingEntity target = targetData.resolve(serverLevel);
			if (target != null) TimeStopManager.freezeTarget(serverLevel, entity, target,
				ProductionUtilityScaling.duration(this, spellLevel, SpellConfigParameters.duration(this)));
		}
		super.onCast(level, spellLevel, entity, source, data);
	}

	@Override public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) { return ProductionUtilityScaling.info(this, spellLevel); }
}
