/*
 * Keeps a per-projectile record in the entity's persistent NBT under one compound key so that
 * freeze and dilation can later be undone. The record holds the projectile's motion from before
 * any temporal effect, a bit mask of active sources, an optional freeze anchor with rotation, and
 * an optional dilation start point with a factor. arm and armDilation add layers to the record,
 * and disarm removes one layer, deleting the record once no layer is left. recover applies the
 * record and removes it. canonicalVelocity lets other code read the stored motion while the record
 * exists.
 */
package net.quabedex.irons_chronomancy.time;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/** Persistent record that restores a frozen or dilated projectile. */
public final class TemporalProjectileRecovery {
	/**
	 * FREEZE and DILATION are bit flags that are OR'd into the stored mask, so both can be active
	 * at once as mask 3.
	 */
	public static final int FREEZE = 1;
	public static final int DILATION = 2;
	private static final String RECOVERY_KEY = "irons_chronomancy:projectile_recovery";
	private static final String MASK = "Mask";
	private static final String VELOCITY_X = "VelocityX";
	private static final String VELOCITY_Y = "VelocityY";
	private static final String VELOCITY_Z = "VelocityZ";
	private static final String HAS_ANCHOR = "HasAnchor";
	private static final String ANCHOR_X = "AnchorX";
	private static final String ANCHOR_Y = "AnchorY";
	private static final String ANCHOR_Z = "AnchorZ";
	private static final String Y_ROT = "YRot";
	private static final String X_ROT = "XRot";
	private static final String DILATION_START_X = "DilationStartX";
	private static final String DILATION_START_Y = "DilationStartY";
	private static final String DILATION_START_Z = "DilationStartZ";
	private static final String DILATION_FACTOR = "DilationFactor";

	private TemporalProjectileRecovery() {
	}

	public static void arm(Entity entity, int source, Vec3 canonicalVelocity, @Nullable Vec3 freezeAnchor,
	                       float yRot, float xRot) {
		// Non-projectiles, a zero source and non-finite velocity write nothing, so no record is
		// created.
		if (!(entity instanceof Projectile) || source == 0
				|| !isFinite(canonicalVelocity))
			return;
		CompoundTag persistent = entity.getPersistentData();
		CompoundTag recovery = persistent.contains(RECOVERY_KEY, Tag.TAG_COMPOUND)
				? persistent.getCompound(RECOVERY_KEY) : new CompoundTag();
		int mask = recovery.getInt(MASK);
		// Velocity is stored only by the first layer. If dilation arms with already scaled motion
		// after a freeze, the restored motion is still the original.
		if (mask == 0) {
			recovery.putDouble(VELOCITY_X, canonicalVelocity.x);
			recovery.putDouble(VELOCITY_Y, canonicalVelocity.y);
			recovery.putDouble(VELOCITY_Z, canonicalVelocity.z);
		}
		recovery.putInt(MASK, mask | source);
		// A later freeze overwrites the anchor and rotation. The anchor is kept only when the
		// freeze bit is set and every coordinate is finite.
		if ((source & FREEZE) != 0 && freezeAnchor != null
				&& isFinite(freezeAnchor)) {
			recovery.putBoolean(HAS_ANCHOR, true);
			recovery.putDouble(ANCHOR_X, freezeAnchor.x);
			recovery.putDouble(ANCHOR_Y, freezeAnchor.y);
			recovery.putDouble(ANCHOR_Z, freezeAnchor.z);
			recovery.putFloat(Y_ROT, yRot);
			recovery.putFloat(X_ROT, xRot);
		}
		persistent.put(RECOVERY_KEY, recovery);
	}

	/** Record the value an interpolation started from, not the post-snapshot position. */
	public static void armDilation(Entity entity, Vec3 start, Vec3 canonicalVelocity, double factor) {
		arm(entity, DILATION, canonicalVelocity, null, entity.getYRot(), entity.getXRot());
		CompoundTag persistent = entity.getPersistentData();
		// arm may have written nothing, for example for a non-projectile, so the record must exist
		// first. A non-finite start leaves the DILATION bit set without any start fields.
		if (!persistent.contains(RECOVERY_KEY, Tag.TAG_COMPOUND)
				|| !isFinite(start)) return;
		CompoundTag recovery = persistent.getCompound(RECOVERY_KEY);
		recovery.putDouble(DILATION_START_X, start.x);
		recovery.putDouble(DILATION_START_Y, start.y);
		recovery.putDouble(DILATION_START_Z, start.z);
		// The factor is clamped to [0,1], so 1.5 is stored as 1.0 and -0.2 as 0.0.
		recovery.putDouble(DILATION_FACTOR, Math.max(0.0, Math.min(1.0, factor)));
		persistent.put(RECOVERY_KEY, recovery);
	}

	/** Remove one freeze/dilation layer while preserving any other active source. */
	public static void disarm(Entity entity, int source) {
		CompoundTag persistent = entity.getPersistentData();
		if (!persistent.contains(RECOVERY_KEY, Tag.TAG_COMPOUND))
			return;
		CompoundTag recovery = persistent.getCompound(RECOVERY_KEY);
		// Only the given bits are cleared. With mask 3, disarming FREEZE leaves 2 and keeps the
		// record, and disarming DILATION after that gives 0 and deletes the whole record.
		int remaining = recovery.getInt(MASK) & ~source;
		if (remaining == 0)
			persistent.remove(RECOVERY_KEY);
		else {
			recovery.putInt(MASK, remaining);
			persistent.put(RECOVERY_KEY, recovery);
		}
	}

	/** Apply and clear the record so no contradictory NBT remains. */
	public static boolean recover(Entity entity) {
		if (!(entity instanceof Projectile))
			return false;
		CompoundTag persistent = entity.getPersistentData();
		if (!persistent.contains(RECOVERY_KEY, Tag.TAG_COMPOUND))
			return false;
		CompoundTag recovery = persistent.getCompound(RECOVERY_KEY);
		// The record is removed before it is validated, so a record with non-finite velocity is
		// still discarded even though false is returned.
		persistent.remove(RECOVERY_KEY);
		Vec3 canonical = readVec(recovery, VELOCITY_X, VELOCITY_Y, VELOCITY_Z);
		if (canonical == null) return false;
		int mask = recovery.getInt(MASK);
		// A freeze with an anchor wins. The dilation branch runs only when this condition fails,
		// including when FREEZE is set but no anchor was stored.
		if ((mask & FREEZE) != 0 && recovery.getBoolean(HAS_ANCHOR)) {
			Vec3 anchor = readVec(recovery, ANCHOR_X, ANCHOR_Y, ANCHOR_Z);
			if (anchor != null) {
				entity.setPos(anchor.x, anchor.y, anchor.z);
				float yRot = recovery.getFloat(Y_ROT);
				float xRot = recovery.getFloat(X_ROT);
				if (Float.isFinite(yRot) && Float.isFinite(xRot)) {
					entity.setYRot(yRot);
					entity.setXRot(xRot);
				}
			}
		} else if ((mask & DILATION) != 0) {
			Vec3 start = readVec(recovery, DILATION_START_X, DILATION_START_Y, DILATION_START_Z);
			double factor = recovery.getDouble(DILATION_FACTOR);
			if (start != null && Double.isFinite(factor)) {
				factor = Math.max(0.0, Math.min(1.0, factor));
				Vec3 savedPosition = entity.position();
				Vec3 savedVelocity = entity.getDeltaMovement();
				// The position is interpolated from start toward the current position. For
				// example, with start x=0, current x=10 and factor 0.25, the new x is 2.5.
				entity.setPos(
						start.x + (savedPosition.x - start.x) * factor,
						start.y + (savedPosition.y - start.y) * factor,
						start.z + (savedPosition.z - start.z) * factor);
				if (isFinite(savedVelocity))
					canonical = canonical.add(savedVelocity.subtract(canonical).scale(factor));
			}
		}
		entity.setDeltaMovement(canonical);
		// Marks the entity so the new motion is sent to clients.
		entity.hurtMarked = true;
		return true;
	}

	/**
	 * Returns the stored pre-effect motion while a valid record exists, and the live delta
	 * movement otherwise.
	 */
	public static Vec3 canonicalVelocity(Entity entity) {
		CompoundTag persistent = entity.getPersistentData();
		if (persistent.contains(RECOVERY_KEY, Tag.TAG_COMPOUND)) {
			CompoundTag recovery = persistent.getCompound(RECOVERY_KEY);
			Vec3 canonical = readVec(recovery, VELOCITY_X, VELOCITY_Y, VELOCITY_Z);
			if (canonical != null) return canonical;
		}
		return entity.getDeltaMovement();
	}

	@Nullable
	private static Vec3 readVec(CompoundTag tag, String x, String y, String z) {
		// Missing keys read as 0. Any non-finite component makes the result null, so callers skip
		// that vector.
		double vx = tag.getDouble(x), vy = tag.getDouble(y), vz = tag.getDouble(z);
		Vec3 v = new Vec3(vx, vy, vz);
		return isFinite(v) ? v : null;
	}

	private static boolean isFinite(Vec3 v) {
		return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
	}
}
