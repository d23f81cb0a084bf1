package net.quabedex.irons_chronomancy.time;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Side-independent safety predicates shared by temporal movement events. */
public final class TemporalSafety {
	private TemporalSafety() {
	}

	/** Player-versus-player control requires PvP to be allowed; other targets are always allowed. */
	public static boolean allowsHostileControl(Entity caster, Entity target) {
		if (caster instanceof Player attacker && target instanceof Player victim
				&& attacker != victim) {
			MinecraftServer server = caster.level().getServer();
			return (server == null || server.isPvpAllowed())
					&& attacker.canHarmPlayer(victim);
		}
		return true;
	}

	/** Re-resolve the caster through the target level; an unloaded caster cannot control players. */
	public static boolean allowsHostileControl(ServerLevel level, UUID casterId,
	                                           Entity target) {
		if (!(target instanceof Player))
			return true;
		Entity caster = level.getEntity(casterId);
		return caster != null && allowsHostileControl(caster, target);
	}

	/** Destination rules for temporary moves: loaded, in build height, inside the border and free of collisions. */
	public static boolean canOccupy(ServerLevel level, Entity entity, Vec3 destination) {
		if (!canMoveIndependently(entity) || !Double.isFinite(destination.x)
				|| !Double.isFinite(destination.y) || !Double.isFinite(destination.z))
			return false;
		AABB box = entity.getBoundingBox().move(destination.subtract(entity.position()));
		BlockPos min = BlockPos.containing(box.minX, box.minY, box.minZ);
		BlockPos max = BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7,
				box.maxZ - 1.0E-7);
		if (min.getY() < level.getMinBuildHeight() || max.getY() >= level.getMaxBuildHeight()
				|| !areChunksLoaded(level, min, max)
				|| !level.getWorldBorder().isWithinBounds(box))
			return false;
		return level.noCollision(entity, box);
	}

	private static boolean areChunksLoaded(ServerLevel level, BlockPos min, BlockPos max) {
		int minChunkX = SectionPos.blockToSectionCoord(min.getX());
		int maxChunkX = SectionPos.blockToSectionCoord(max.getX());
		int minChunkZ = SectionPos.blockToSectionCoord(min.getZ());
		int maxChunkZ = SectionPos.blockToSectionCoord(max.getZ());
		for (int x = minChunkX; x <= maxChunkX; x++)
			for (int z = minChunkZ; z <= maxChunkZ; z++)
				if (!level.hasChunk(x, z))
					return false;
		return true;
	}

	/**
	 * Return how far a moving entity may travel before it would enter an unloaded chunk.
	 *
	 * <p>The value is in the same parametric space as {@code 0..1} interpolation. A small
	 * epsilon keeps the clipped position inside the loaded side.</p>
	 */
	public static double loadedTraceFraction(ServerLevel level, Vec3 from, Vec3 to) {
		if (!Double.isFinite(from.x) || !Double.isFinite(from.y) || !Double.isFinite(from.z)
				|| !Double.isFinite(to.x) || !Double.isFinite(to.y)
				|| !Double.isFinite(to.z))
			return 0.0;
		int chunkX = SectionPos.blockToSectionCoord(BlockPos.containing(from).getX());
		int chunkZ = SectionPos.blockToSectionCoord(BlockPos.containing(from).getZ());
		int targetChunkX = SectionPos.blockToSectionCoord(BlockPos.containing(to).getX());
		int targetChunkZ = SectionPos.blockToSectionCoord(BlockPos.containing(to).getZ());
		if (!level.hasChunk(chunkX, chunkZ))
			return 0.0;
		double dx = to.x - from.x;
		double dz = to.z - from.z;
		int stepX = dx > 0.0 ? 1 : dx < 0.0 ? -1 : 0;
		int stepZ = dz > 0.0 ? 1 : dz < 0.0 ? -1 : 0;
		double tDeltaX = stepX == 0 ? Double.POSITIVE_INFINITY : Math.abs(16.0 / dx);
		double tDeltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : Math.abs(16.0 / dz);
		double nextX = stepX == 0 ? Double.POSITIVE_INFINITY
				: (((stepX > 0 ? chunkX + 1 : chunkX) * 16.0 - from.x) / dx);
		double nextZ = stepZ == 0 ? Double.POSITIVE_INFINITY
				: (((stepZ > 0 ? chunkZ + 1 : chunkZ) * 16.0 - from.z) / dz);
		double t = 0.0;
		for (int i = 0; i < 128; i++) {
			if (chunkX == targetChunkX && chunkZ == targetChunkZ) return 1.0;
			t = Math.min(nextX, nextZ);
			boolean enterX = nextX <= nextZ + 1.0E-12;
			boolean enterZ = nextZ <= nextX + 1.0E-12;
			if ((enterX && !level.hasChunk(chunkX + stepX, chunkZ))
					|| (enterZ && !level.hasChunk(chunkX, chunkZ + stepZ)))
				// Staying inside the source chunk must remain possible even while the
				// destination chunk is still loading.
				return Math.max(0.0, Math.min(1.0, t - 1.0E-5));
			if (enterX) {
				chunkX += stepX;
				nextX += tDeltaX;
			}
			if (enterZ) {
				chunkZ += stepZ;
				nextZ += tDeltaZ;
			}
			if (!level.hasChunk(chunkX, chunkZ))
				return Math.max(0.0, Math.min(1.0, t - 1.0E-5));
		}
		return Math.max(0.0, Math.min(1.0, t - 1.0E-5));
	}

	/** Riders, vehicles and sleeping entities cannot be moved on their own. */
	public static boolean canMoveIndependently(Entity entity) {
		return !entity.isPassenger() && !entity.isVehicle()
				&& (!(entity instanceof LivingEntity living) || !living.isSleeping());
	}
}
