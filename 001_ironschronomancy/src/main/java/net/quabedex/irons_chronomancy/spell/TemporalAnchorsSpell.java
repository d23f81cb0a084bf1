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

/**
 * Personal waypoints. A cast returns to the selected anchor (or sets the first one); a
 * sneaking cast sets a new anchor, or removes the selected one when it cannot be reached.
 */
public final class TemporalAnchorsSpell extends BaseTimeSpell {
	public TemporalAnchorsSpell() { super("temporal_anchors", SpellRarity.RARE, 8.0, 30, 0, 0, CastType.INSTANT, 3, 5, 0); }

	@Override public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData data) { return entity instanceof ServerPlayer; }

	@Override public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
		if (entity instanceof ServerPlayer player) {
			if (!TemporalPlayerStateManager.hasAnchor(player)) setAnchor(player, spellLevel);
			// A refused return selects the next anchor for the following cast
			else if (!player.m_6144_()) { if (!TemporalPlayerStateManager.teleportToSelectedAnchor(player, this)) TemporalPlayerStateManager.cycleAnchor(player); }
			else if (TemporalPlayerStateManager.canTeleportToSelectedAnchor(player)) setAnchor(player, spellLevel);
			else TemporalPlayerStateManager.removeSelectedAnchor(player);
		}
		super.onCast(level, spellLevel, entity, source, data);
	}

	private static void setAnchor(ServerPlayer player, int spellLevel) {
		TemporalPlayerStateManager.addAnchor(player, spellLevel + 1);
		player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.ANCHOR_SET.get(), SoundSource.PLAYERS, 0.65F, 1.0F);
	}
}
