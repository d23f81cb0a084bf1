/*
 * Moves the caster forward along its facing to the farthest free position found by stepping
 * through the world, leaves an afterimage decoy at the starting point and plays step visuals. The
 * same destination search runs in the precast check, which refuses the cast with a message when no
 * spot exists, and again at cast time. TemporalTeleport gets first say over the move, and
 * follow-up effects run only when the caster really moved within the same level.
 */
package net.quabedex.irons_chronomancy.spell;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.entity.ChronoAfterimageEntity;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.time.TemporalSafety;
import net.quabedex.irons_chronomancy.time.TemporalTeleport;
import net.quabedex.irons_chronomancy.time.TemporalVisuals;
import net.quabedex.irons_chronomancy.time.TimeStopManager;

public final class ChronoStepSpell extends BaseTimeSpell {
	public ChronoStepSpell() {
		// Uncommon spell: 8 s cooldown, 20 mana, maximum level 4 at +3 mana, no power growth.
		super("chrono_step", SpellRarity.UNCOMMON, 8.0, 20, 1, 0, CastType.INSTANT, 4, 3, 0);
	}

	public double stepDistance(int spellLevel) {
		// The configured distance grows by up to 50% with level and is capped at 32 blocks. With
		// 10 configured, level 2 of 4 gives 10 × (1 + 0.5 × 1/3) ≈ 11.7 and level 4 gives 15.
		return Math.min(32.0, SpellConfigParameters.stepDistance(this) * (1.0 + 0.5 * levelProgression(spellLevel)));
	}

	@Override public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
		return List.of(
			Component.m_237110_("ui.irons_chronomancy.range",
				String.format(Locale.ROOT, "%.1f", stepDistance(spellLevel))),
			Component.m_237110_("ui.irons_chronomancy.decoy", 2, 2));
	}

	@Override public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData data) {
		if (!(level instanceof ServerLevel serverLevel)) return false;
		// The search result is discarded here; onCast searches again, because the world may change
		// between check and cast.
		boolean valid = findDestination(serverLevel, entity, spellLevel) != null;
		if (!valid && entity instanceof ServerPlayer player)
			player.m_5661_(Component.m_237115_("message.irons_chronomancy.step_blocked").m_130940_(ChatFormatting.RED), true);
		return valid;
	}

	@Override public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source,
		MagicData data) {
		if (level instanceof ServerLevel serverLevel) {
			Vec3 origin = caster.m_20182_();
			Vec3 destination = findDestination(serverLevel, caster, spellLevel);
			// Effects run only when handle returns false, the caster is still in this level, and
			// m_82557_ against the origin exceeds 1.0E-6, so a no-op move produces no decoy or
			// sound.
			if (destination != null && !TemporalTeleport.handle(this, caster, destination)
					&& caster.m_9236_() == serverLevel && caster.m_20182_().m_82557_(origin) > 1.0E-6) {
				Vec3 arrival = caster.m_20182_();
				caster.m_183634_();
				// Tells the time stop manager about the new position and motion so frozen-time
				// state follows the relocation.
				TimeStopManager.onTemporalRelocation(serverLevel, caster, caster.m_20182_(), caster.m_20184_());
				// The decoy is placed at the starting position, not the arrival point.
				ChronoAfterimageEntity.spawn(serverLevel, caster, origin, ChronoAfterimageEntity.DECOY_LIFETIME_TICKS);
				TemporalVisuals.step(serverLevel, origin, arrival);
				serverLevel.m_6263_(null, arrival.f_82479_, arrival.f_82480_, arrival.f_82481_, ModSounds.CHRONO_STEP.get(),
						SoundSource.PLAYERS, 0.7F, 1.0F);
			}
		}
		super.onCast(level, spellLevel, caster, source, data);
	}

	// Walks forward along the look direction and returns the farthest free spot at least one block away
	private Vec3 findDestination(ServerLevel level, LivingEntity caster, int spellLevel) {
		Vec3 origin = caster.m_20182_();
		Vec3 direction = caster.m_20154_().m_82541_();
		// When m_20096_ holds and the direction points downward with a nonzero horizontal part,
		// the vertical part is dropped and the vector renormalised, so the step runs level instead
		// of into the floor.
		if (caster.m_20096_() && direction.f_82480_ < 0 && direction.m_165925_() > 1.0E-6)
			direction = new Vec3(direction.f_82479_, 0, direction.f_82481_).m_82541_();
		double configured = stepDistance(spellLevel);
		Vec3 requestedEnd = caster.m_146892_().m_82549_(direction.m_82490_(configured));
			// The reach is shortened to the loaded fraction of the trace, so the search never
			// reaches past the loaded portion of the path.
			configured *= TemporalSafety.loadedTraceFraction(level, caster.m_146892_(), requestedEnd);
			Vec3 eyeEnd = caster.m_146892_().m_82549_(direction.m_82490_(configured));
		// The ray stops at block colliders and ignores fluids; its hit point bounds how far the
		// search may go.
		HitResult block = level.m_45547_(new ClipContext(caster.m_146892_(), eyeEnd,
			ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
		double clearDistance = caster.m_146892_().m_82554_(block.m_82450_());
		double maximum = Math.min(configured, clearDistance);
		// Step size is 0.45 of the caster's width, clamped to between 0.05 and 0.25. A width of
		// 0.6 gives 0.27, so 0.25 is used.
		double increment = Math.max(0.05, Math.min(0.25, caster.m_20205_() * 0.45));
		Vec3 destination = null;
		// The small epsilon keeps the final step at the maximum from being lost to floating-point
		// accumulation.
		for (double distance = increment; distance <= maximum + 1.0E-7; distance += increment) {
			Vec3 candidate = origin.m_82549_(direction.m_82490_(distance));
			// The walk stops at the first spot that cannot be occupied, so the caster never skips
			// past an obstacle to a free spot beyond it.
			if (!TemporalSafety.canOccupy(level, caster, candidate)) break;
			// Spots closer than 1 block are checked but never chosen, so null means nothing at
			// least 1 block away was free.
			if (distance >= 1.0) destination = candidate;
		}
		return destination;
	}
}
