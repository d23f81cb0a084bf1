/*
 * Shared base of the anchor-and-rewind spells, parameterised by an anchor Kind. The constructor
 * derives the rarity and cast type from the kind and the cast time. The cast hands the player,
 * spell level, source and cast data to TemporalAnchorManager. When the recast ends, the manager
 * decides how the base handling runs.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.capabilities.magic.RecastInstance;
import io.redspace.ironsspellbooks.capabilities.magic.RecastResult;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quabedex.irons_chronomancy.time.TemporalAnchorManager;

/** An anchor spell: the first cast records a snapshot, the recast rewinds to it. */
public abstract class TemporalRewindSpell extends BaseTimeSpell {
	/**
	 * Chooses which anchor sessions the spell reads and writes in TemporalAnchorManager, and sets
	 * its rarity.
	 */
	protected final TemporalAnchorManager.Kind kind;

	protected TemporalRewindSpell(String path, TemporalAnchorManager.Kind kind, int cooldownSeconds, int mana, int castTime) {
		// BODY gives RARE and any other kind gives EPIC; a positive cast time gives LONG, and zero
		// gives INSTANT. For example, TargetRewindSpell passes TARGET and 10, which makes it EPIC
		// and LONG.
		super(path, kind == TemporalAnchorManager.Kind.BODY ? SpellRarity.RARE : SpellRarity.EPIC, cooldownSeconds,
			mana, 0, castTime, castTime > 0 ? CastType.LONG : CastType.INSTANT, 3, 0, 0);
		this.kind = kind;
	}

	@Override public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
		// Only server players reach the manager; other casters go straight to the base onCast.
		if (entity instanceof ServerPlayer player) TemporalAnchorManager.castPrepared(player, this, kind, spellLevel, source, data);
		super.onCast(level, spellLevel, entity, source, data);
	}

	@Override public void onRecastFinished(ServerPlayer player, RecastInstance recast, RecastResult result, ICastDataSerializable castData) {
		// Passes the base class's recast handling to the manager as a callback, leaving it to the
		// manager when to invoke it.
		TemporalAnchorManager.finished(player, kind, recast, result, () -> super.onRecastFinished(player, recast, result, castData));
	}
}
