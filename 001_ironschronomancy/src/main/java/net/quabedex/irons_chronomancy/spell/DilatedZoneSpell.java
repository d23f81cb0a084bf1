/*
 * Creates a dilated-time zone around the caster that applies configured factors to living entities
 * and to projectiles. Radius and duration come from config and are scaled by spell level through
 * ProductionUtilityScaling, while both factors are used exactly as configured.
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
import net.quabedex.irons_chronomancy.time.TemporalModifierManager;

public final class DilatedZoneSpell extends BaseTimeSpell {
	public DilatedZoneSpell() {
		// Rare spell: 24 s cooldown, 35 mana, long cast of 14, maximum level 3 at +10 mana, so
		// level 3 costs 55 before the multiplier.
		super("dilated_zone", SpellRarity.RARE, 24.0, 35, 1, 14, CastType.LONG, 3, 10, 0);
	}

	@Override
	public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
		return ProductionUtilityScaling.info(this, spellLevel);
	}

	@Override public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData data) {
		// The zone is created only on a server level; super.onCast runs in both cases.
		if (level instanceof ServerLevel serverLevel)
			TemporalModifierManager.createDilatedZone(serverLevel, caster,
					ProductionUtilityScaling.range(this, spellLevel, SpellConfigParameters.radius(this)),
					ProductionUtilityScaling.duration(this, spellLevel, SpellConfigParameters.duration(this)),
					SpellConfigParameters.livingFactor(this), SpellConfigParameters.projectileFactor(this));
		super.onCast(level, spellLevel, caster, source, data);
	}
}
