/*
 * Fires an instant bolt at a single target within the configured range. The target is picked
 * before the cast through SpellTargeting and stored in the cast data, then resolved again and
 * re-checked when the cast runs. Damage is spell power times the configured damage multiplier,
 * shown by a beam and an impact effect at the returned contact point.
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
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.time.TemporalSafety;
import net.quabedex.irons_chronomancy.time.TemporalVisuals;

public final class ChronalBoltSpell extends BaseTimeSpell {
	public ChronalBoltSpell() {
		// Common spell: 1.25 s cooldown, 10 mana and 12 power at level 1, growing by 2 mana and 1
		// power per level up to level 10.
		super("chronal_bolt", SpellRarity.COMMON, 1.25, 10, 12, 0, CastType.INSTANT, 10, 2, 1);
	}

	@Override public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData data) {
		// The filter excludes the caster and any entity for which the caster's m_7307_ check
		// holds; the range comes from config.
		return SpellTargeting.acquire(level, entity, data, this, SpellConfigParameters.targetRange(this), target -> target != entity && !entity.m_7307_(target), false, false);
	}

	@Override public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData data) {
		// Without server-side EntityTargetCastData, nothing happens beyond super.onCast.
		if (level instanceof ServerLevel serverLevel && data.getAdditionalCastData() instanceof EntityTargetCastData targetData) {
			LivingEntity target = targetData.resolve(serverLevel);
			// The target is checked again because it may have died, changed or become protected
			// between targeting and casting; TemporalSafety.allowsHostileControl adds a further
			// gate.
			if (target != null && target.m_6084_() && target != caster && !caster.m_7307_(target)
					&& TemporalSafety.allowsHostileControl(caster, target)) {
				serverLevel.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
						ModSounds.CHRONAL_BOLT_CAST.get(), SoundSource.PLAYERS, 0.5F, 1.0F);
				// The beam starts 0.35 blocks along the caster's m_20154_ vector from the
				// m_146892_ point.
				Vec3 start = caster.m_146892_().m_82549_(caster.m_20154_().m_82490_(0.35));
				// The contact point returned by the beam is reused, so the impact effect appears
				// where the beam ends.
				Vec3 contact = TemporalVisuals.beam(serverLevel, start, target);
				target.m_6469_(getDamageSource(caster), damage(spellLevel, caster));
				TemporalVisuals.impact(serverLevel, target, contact);
				serverLevel.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
						ModSounds.CHRONAL_BOLT_HIT.get(), SoundSource.PLAYERS, 0.8F, 1.1F);
			}
		}
		super.onCast(level, spellLevel, caster, source, data);
	}

	private float damage(int spellLevel, LivingEntity caster) {
		// With a multiplier of 1.0, level 3 gives 12 + 2 = 14 base power, before the caster's own
		// power modifiers.
		return getSpellPower(spellLevel, caster) * (float) SpellConfigParameters.damageMultiplier(this);
	}

	@Override public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
		// Locale.ROOT keeps a dot as the decimal separator in the tooltip whatever the client
		// locale.
		return List.of(Component.m_237110_("ui.irons_spellbooks.damage", String.format(Locale.ROOT, "%.1f", damage(spellLevel, caster))),
			Component.m_237110_("ui.irons_chronomancy.range", String.format(Locale.ROOT, "%.1f", SpellConfigParameters.targetRange(this))));
	}
}
