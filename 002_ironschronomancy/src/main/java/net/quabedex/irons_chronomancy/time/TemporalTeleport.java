/*
 * Routes a spell teleport through Iron's SpellTeleportEvent and validates the destination the
 * event settles on, using canOccupy and an optional caller predicate. It then moves the entity
 * inside TemporalSimulation.relocate, so temporal movement hooks let the jump through. A
 * per-thread count per entity UUID marks teleports in progress and supports nested calls, and
 * isActive reads that count.
 */
package net.quabedex.irons_chronomancy.time;

import io.redspace.ironsspellbooks.api.events.SpellTeleportEvent;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;

/** Temporal owner for Iron's instant teleport and blink projectile relocations. */
public final class TemporalTeleport {
	private static final ThreadLocal<Map<UUID, Integer>> ACTIVE =
			ThreadLocal.withInitial(HashMap::new);

	private TemporalTeleport() {
	}

	/** Handle a teleport and report whether vanilla must not move the entity. */
	public static boolean handle(AbstractSpell spell, Entity entity, Vec3 destination) {
		return handle(spell, entity, destination, accepted -> true);
	}

	/** The predicate may veto the destination accepted by the teleport event. */
	public static boolean handle(AbstractSpell spell, Entity entity, Vec3 destination,
	                             Predicate<Vec3> acceptedDest) {
		// Returning true tells the caller to skip its own move, so client-side or removed entities
		// are never moved here.
		if (!(entity.level() instanceof ServerLevel level) || entity.isRemoved())
			return true;
		Map<UUID, Integer> active = ACTIVE.get();
		active.merge(entity.getUUID(), 1, Integer::sum);
		try {
			SpellTeleportEvent request = new SpellTeleportEvent(spell, entity,
					destination.x, destination.y, destination.z);
			NeoForge.EVENT_BUS.post(request);
			// An event handler may cancel, remove the entity or change its level, and in each case
			// the teleport is abandoned.
			if (request.isCanceled() || entity.level() != level || entity.isRemoved())
				return true;
			Vec3 accepted = new Vec3(request.getTargetX(), request.getTargetY(),
					request.getTargetZ());
			if (!TemporalSafety.canOccupy(level, entity, accepted)
					|| !acceptedDest.test(accepted))
				return true;
			TemporalSimulation.relocate(() ->
					entity.teleportTo(accepted.x, accepted.y, accepted.z));
			// Returns false only when the entity ended within 1.0E-4 blocks of the accepted point
			// (the square root of 1.0E-8) in the same level.
			return entity.isRemoved() || entity.level() != level
					|| entity.position().distanceToSqr(accepted) > 1.0E-8;
		} finally {
			int remaining = active.getOrDefault(entity.getUUID(), 1) - 1;
			if (remaining <= 0) active.remove(entity.getUUID());
			else active.put(entity.getUUID(), remaining);
			// The map is dropped once empty, so no per-thread map is left behind.
			if (active.isEmpty()) ACTIVE.remove();
		}
	}

	/** Whether a teleport for this entity is in progress on this thread. */
	public static boolean isActive(Entity entity) {
		Map<UUID, Integer> active = ACTIVE.get();
		boolean present = active.containsKey(entity.getUUID());
		// ACTIVE.get() creates a map when none exists, so an empty one is removed again after the
		// check.
		if (active.isEmpty()) ACTIVE.remove();
		return present;
	}
}
