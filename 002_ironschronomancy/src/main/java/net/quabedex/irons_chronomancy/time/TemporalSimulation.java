package net.quabedex.irons_chronomancy.time;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.registry.ModTags;

/** Side-aware predicates reused by frozen and dilated entity simulation. */
public final class TemporalSimulation {
	private static final ThreadLocal<Integer> RELOCATION = ThreadLocal.withInitial(() -> 0);
	private static final ThreadLocal<LivingEntity> NATIVE_TRAVEL = new ThreadLocal<>();
	private static final ThreadLocal<Entity> CLIENT_REPORTED_MOVEMENT = new ThreadLocal<>();
	private static final ThreadLocal<Set<Entity>> TICKING =
			ThreadLocal.withInitial(HashSet::new);
	private static final Map<Level, List<TimeStopManager.TemporalWall>> CLIENT_WALLS = new WeakHashMap<>();
	private TemporalSimulation() {
	}

	/** Server frozen records are authoritative; client uses replicated state. */
	public static boolean frozen(Entity entity) {
		if (!entity.level().isClientSide)
			return TimeStopManager.isFrozen(entity);
		if (entity instanceof TemporalEntityState state && state.chrono$frozen())
			return true;
		return entity.getRootVehicle() != entity
				&& entity.getRootVehicle() instanceof TemporalEntityState root
				&& root.chrono$frozen();
	}

	public static boolean locked(Entity entity) {
		Entity root = entity.getRootVehicle();
		if (ownLock(root)) return true;
		for (Entity passenger : root.getIndirectPassengers())
			if (ownLock(passenger)) return true;
		return false;
	}

	/** The object's direct lock only; graph callers handle containment locks. */
	private static boolean ownLock(Entity entity) {
		return entity.level().isClientSide
				? entity instanceof TemporalEntityState state && state.chrono$locked()
				: entity instanceof LivingEntity living
				&& TemporalModifierManager.isMovementLocked(living);
	}

	/** Frozen, or any member of the riding graph is movement-locked. */
	public static boolean stopped(Entity entity) {
		return frozen(entity) || locked(entity);
	}

	/** Cancel an outer tick for a frozen non-player entity. */
	public static boolean pauseOuterTick(Entity entity) {
		if (!(entity instanceof Player) && frozen(entity)) {
			entity.setOldPosAndRot();
			return true;
		}
		return false;
	}

	/** The root and at most 64 passengers, all of which must be eligible. */
	public static boolean canFreezeGraph(Entity entity, UUID caster, boolean affectPlayers) {
		Entity root = entity.getRootVehicle();
		if (!graphMemberEligible(root, caster, affectPlayers)) return false;
		int count = 0;
		for (Entity member : root.getIndirectPassengers())
			if (++count > 64 || !graphMemberEligible(member, caster, affectPlayers))
				return false;
		return true;
	}

	private static boolean graphMemberEligible(Entity entity, UUID caster, boolean affectPlayers) {
		if (entity.getUUID().equals(caster)
				|| entity.getType().is(ModTags.TIME_STOP_IMMUNE))
			return false;
		if (entity instanceof LivingEntity living
				&& (!living.isAlive() || living.isSleeping()))
			return false;
		if (entity instanceof Player player)
			return affectPlayers && !player.isSpectator()
					&& entity.level() instanceof ServerLevel level
					&& TemporalSafety.allowsHostileControl(level, caster, entity);
		return !entity.isRemoved();
	}

	/** Team and owner relationships both count as allied. */
	public static boolean allied(Entity caster, Entity target) {
		return caster == target || caster.isAlliedTo(target) || target.isAlliedTo(caster)
				|| target instanceof OwnableEntity owned
				&& caster.getUUID().equals(owned.getOwnerUUID());
	}

	/** Track the actual outer entity tick. */
	public static void beginEntityTick(Entity entity) {
		TICKING.get().add(entity);
	}

	public static void endEntityTick(Entity entity) {
		TICKING.get().remove(entity);
		if (NATIVE_TRAVEL.get() == entity) NATIVE_TRAVEL.remove();
	}

	/** Mark the entity whose native travel is running on this thread. */
	public static void beginNativeTravel(LivingEntity entity) {
		NATIVE_TRAVEL.set(entity);
	}

	public static void endNativeTravel(LivingEntity entity) {
		if (NATIVE_TRAVEL.get() == entity) NATIVE_TRAVEL.remove();
	}

	public static Vec3 movement(Entity entity, Vec3 movement) {
		if (RELOCATION.get() > 0)
			return movement;
		if (stopped(entity))
			return Vec3.ZERO;
		if (entity instanceof LivingEntity living
				&& CLIENT_REPORTED_MOVEMENT.get() != entity
				&& (!entity.level().isClientSide
				|| entity.isControlledByLocalInstance())) {
			double factor = entity.level().isClientSide
					? ((TemporalEntityState) entity).chrono$factor()
					: TemporalModifierManager.movementFactor(living);
			if (factor < 1.0) movement = movement.scale(factor);
		}
		return TimeStopManager.clipWallMovement(entity, movement, true);
	}

	/** Apply an already-time-adjusted displacement without applying dilation a second time. */
	public static void acceptClientMovement(Entity entity, Runnable move) {
		Entity previous = CLIENT_REPORTED_MOVEMENT.get();
		CLIENT_REPORTED_MOVEMENT.set(entity);
		try {
			move.run();
		} finally {
			if (previous == null) CLIENT_REPORTED_MOVEMENT.remove();
			else CLIENT_REPORTED_MOVEMENT.set(previous);
		}
	}

	/** Convert the current per-tick ground input to input/factor before vanilla scales it once. */
	public static float canonicalGroundInput(LivingEntity entity, float input) {
		if (!entity.onGround()) return input;
		double factor = entity.level().isClientSide
				? ((TemporalEntityState) entity).chrono$factor()
				: TemporalModifierManager.movementFactor(entity);
		return factor > 0.0 && factor < 1.0 ? (float) (input / factor) : input;
	}

	/**
	 * Direct position changes must not tunnel through a temporal wall; during
	 * the entity's own tick they are scaled by its dilation factor.
	 */
	public static Vec3 directPosition(Entity entity, Vec3 destination, boolean fromMove) {
		if (RELOCATION.get() > 0)
			return destination;
		if (fromMove || entity.isPassenger()
				|| !(entity instanceof LivingEntity) && !entity.isVehicle())
			return destination;
		if (entity.level() instanceof ServerLevel level
				&& level.getEntity(entity.getUUID()) != entity) return destination;
		if (stopped(entity))
			return entity.position();
		Vec3 movement = destination.subtract(entity.position());
		if (entity instanceof LivingEntity living
				&& TICKING.get().contains(entity)
				&& (!entity.level().isClientSide
				|| entity.isControlledByLocalInstance())) {
			double factor = entity.level().isClientSide
					? ((TemporalEntityState) entity).chrono$factor()
					: TemporalModifierManager.movementFactor(living);
			if (factor < 1.0) movement = movement.scale(factor);
		}
		return entity.position().add(TimeStopManager.clipWallMovement(entity, movement, true));
	}

	/** Run an explicit relocation and release temporal state if the entity actually moved. */
	public static void authorizedTeleport(Entity entity, Runnable action) {
		if (RELOCATION.get() > 0) {
			action.run();
			return;
		}
		Vec3 before = entity.position();
		relocate(action);
		// Coordinate clamps can change the requested value, but not a resolved no-op.
		if (entity.position().distanceToSqr(before) <= 1.0E-12) return;
		TemporalModifierManager.onTemporalRelocation(entity);
		if (entity.level() instanceof ServerLevel level
				&& TimeStopManager.hasFreezeRecord(entity))
			TimeStopManager.releaseEntity(level, entity);
	}

	public static void relocate(Runnable action) {
		RELOCATION.set(RELOCATION.get() + 1);
		try {
			action.run();
		} finally {
			RELOCATION.set(RELOCATION.get() - 1);
		}
	}

	public static List<TimeStopManager.TemporalWall> clientWalls(Level level) {
		return CLIENT_WALLS.getOrDefault(level, List.of());
	}

	public static void clientWalls(Level level, List<TimeStopManager.TemporalWall> walls) {
		CLIENT_WALLS.put(level, List.copyOf(walls));
	}
}
