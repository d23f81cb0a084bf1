/*
 * Grants the caster a temporary boost from the temporal modifier manager, with a payback factor
 * and lock period, and refuses to stack while a boost is active. The factor is scaled by spell
 * level through ProductionUtilityScaling, and a successful grant is shown with an aura and a
 * sound.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.time.TemporalModifierManager;
import net.quabedex.irons_chronomancy.time.TemporalVisuals;

public final class BorrowedTimeSpell extends BaseTimeSpell {
	public BorrowedTimeSpell() {
		// Epic spell: 50 s cooldown, 55 mana, long cast of 8, maximum level 2 at +15 mana, so
		// level 2 costs 70 before the multiplier.
		super("borrowed_time", SpellRarity.EPIC, 50.0, 55, 1, 8, CastType.LONG, 2, 15, 0);
	}

	@Override
	public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
		return ProductionUtilityScaling.info(this, spellLevel);
	}

	@Override public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData data) {
			// An active boost blocks the cast, and player casters get a red message explaining
			// why.
			if (TemporalModifierManager.hasBorrowed(entity)) {
				if (entity instanceof ServerPlayer player)
					player.m_5661_(Component.m_237115_("message.irons_chronomancy.borrowed_active").m_130940_(ChatFormatting.RED), true);
				return false;
			}
			// Returns true only on a server level when no boost is active.
			return level instanceof ServerLevel;
		}

		@Override public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData data) {
		if (level instanceof ServerLevel serverLevel) {
			double factor = ProductionUtilityScaling.borrowedFactor(this, spellLevel);
				// If the manager refuses the boost, the method returns at once, so neither the
				// aura, the sound nor the super.onCast call runs.
				if (!TemporalModifierManager.applyBorrowed(serverLevel, caster, factor,
						ProductionUtilityScaling.BORROWED_BOOST_TICKS, SpellConfigParameters.paybackFactor(this),
						ProductionUtilityScaling.BORROWED_LOCK_TICKS)) return;
				// The aura strength follows the same factor that was applied.
				TemporalVisuals.timedAura(serverLevel, caster, factor, serverLevel.m_7654_().m_129921_());
			serverLevel.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
					ModSounds.BORROWED_BOOST.get(), SoundSource.PLAYERS, 0.75F, 1.0F);
		}
		super.onCast(level, spellLevel, caster, source, data);
	}
}
