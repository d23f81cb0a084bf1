/*
 * Rewinds the caster's own body to an earlier anchored state, using the BODY anchor kind. Before
 * the cast it either starts an anchor session or, if one is already open, prepares the recall, and
 * the chosen result decides whether the cast may go ahead.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quabedex.irons_chronomancy.time.TemporalAnchorManager;

public final class BodyRewindSpell extends TemporalRewindSpell {
	/**
	 * Anchor kind and three numeric settings are passed to TemporalRewindSpell, which interprets
	 * them.
	 */
	public BodyRewindSpell() { super("body_rewind", TemporalAnchorManager.Kind.BODY, 120, 80, 10); }

	@Override public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData data) {
		// Only server players may cast; other entities, and levels where f_46443_ is set, are
		// refused.
		if (!(entity instanceof ServerPlayer player) || level.f_46443_) return false;
		// The first cast anchors the player to itself as both caster and subject; a later cast
		// while the session exists prepares the recall instead.
		return TemporalAnchorManager.hasSession(player, this.kind)
			? TemporalAnchorManager.prepareRecall(player, this.kind, data)
			: TemporalAnchorManager.prepareFirst(player, player, this.kind, data);
	}
}
