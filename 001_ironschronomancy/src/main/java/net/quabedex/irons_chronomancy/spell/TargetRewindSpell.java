/*
 * Makes the anchor-and-rewind spell aim at another entity rather than at the caster. The first
 * cast picks an eligible target and prepares a TARGET anchor for it. Once a session exists, the
 * check prepares the recall path instead, so later casts rewind that target.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.time.TemporalAnchorManager;

/** Anchors a hostile target; the recast returns it to the anchored moment. */
public final class TargetRewindSpell extends TemporalRewindSpell {
	public TargetRewindSpell() { super("target_rewind", TemporalAnchorManager.Kind.TARGET, 45, 80, 10); }

	@Override public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData data) {
		// Only a server player on a server level can use this spell; every other caster fails the
		// check.
		if (!(entity instanceof ServerPlayer player) || !(level instanceof ServerLevel serverLevel)) return false;
		// An open session skips targeting entirely, so the recall does not depend on what the
		// caster is aiming at.
		if (TemporalAnchorManager.hasSession(player, this.kind)) return TemporalAnchorManager.prepareRecall(player, this.kind, data);
		if (!SpellTargeting.acquire(level, entity, data, this, SpellConfigParameters.targetRange(this),
				target -> TemporalAnchorManager.eligible(player, target, this.kind), false, false)) return false;
		// The cast to EntityTargetCastData holds because acquire returned true, which stores
		// exactly that type; resolve may still yield null, and the check then fails.
		LivingEntity target = ((EntityTargetCastData) data.getAdditionalCastData()).resolve(serverLevel);
		return target != null && TemporalAnchorManager.prepareFirst(player, target, this.kind, data);
	}
}
