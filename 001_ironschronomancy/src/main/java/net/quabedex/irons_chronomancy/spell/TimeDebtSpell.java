/*
 * Lets a server player start a time-debt window, refusing to start another while one is open. The
 * cast asks TemporalPlayerStateManager to start the debt and plays the borrow sound only when that
 * start succeeds.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.time.TemporalPlayerStateManager;

/** Opens a window in which part of the damage taken is deferred and repaid later. */
public final class TimeDebtSpell extends BaseTimeSpell {
	public TimeDebtSpell() { super("time_debt", SpellRarity.RARE, 45.0, 50, 0, 0, CastType.INSTANT); }

	/**
	 * Fails for anything but a server player, and while that player already has an active debt.
	 */
	@Override public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData data) {
		return entity instanceof ServerPlayer player && !TemporalPlayerStateManager.hasDebt(player);
	}

	@Override public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
		// The sound plays only when startDebt reports success; the base onCast runs either way.
		if (entity instanceof ServerPlayer player && TemporalPlayerStateManager.startDebt(player))
			level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.DEBT_BORROW.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
		super.onCast(level, spellLevel, entity, source, data);
	}
}
