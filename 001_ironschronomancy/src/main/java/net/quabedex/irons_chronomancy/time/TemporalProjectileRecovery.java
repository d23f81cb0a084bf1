/*
 * Keeps a per-entity record, in the entity's persistent data, of a projectile's velocity at the
 * moment a freeze or dilation source stopped it, so the motion can be restored later. arm and
 * armDilation create or extend the record, and a bit mask tracks which sources are holding it.
 * disarm clears source bits and drops the whole record once no bit remains. recover consumes the
 * record: it snaps a frozen projectile back to its anchor, or blends a dilated one between its
 * start and current state, then applies the velocity. canonicalVelocity reports the stored
 * velocity while a record exists and the live motion otherwise.
 */
package net.quabedex.irons_chronomancy.time;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/**
 * Recovers projectile momentum cancelled by Chronomancy freeze and dilation sources.
 *
 * <p>The stored record is removed after one recovery.
 */
public final class TemporalProjectileRecovery {
    /**
     * Bit flags that are OR-ed into the stored mask, so both sources can hold one record at once
     * (mask 3).
     */
    public static final int FREEZE = 1;
    public static final int DILATION = 2;
    /**
     * One compound under this key holds every field below, so a single removal clears the whole
     * record.
     */
    private static final String RECOVERY_KEY =
            "irons_chronomancy:projectile_recovery";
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

    /**
     * Returns without writing for non-projectiles, for a zero source and for a velocity with any
     * non-finite component.
     */
    public static void arm(Entity entity, int source, Vec3 canonicalVelocity,
            @Nullable Vec3 freezeAnchor, float yRot, float xRot) {
        if (!(entity instanceof Projectile) || source == 0
                || !isFinite(canonicalVelocity)) {
            return;
        }

        CompoundTag root = entity.getPersistentData();
        // An existing record is reused, so a second source merges into it instead of replacing the
        // velocity captured first.
        CompoundTag tag = root.m_128425_(RECOVERY_KEY, Tag.TAG_COMPOUND)
                ? root.m_128469_(RECOVERY_KEY)
                : new CompoundTag();
        // A fresh tag has no mask and reads as zero, which is how the first arming is detected.
        int mask = tag.m_128451_(MASK);
        if (mask == 0) {
            // Only the first arming source records the velocity.
            tag.m_128347_(VELOCITY_X, canonicalVelocity.f_82479_);
            tag.m_128347_(VELOCITY_Y, canonicalVelocity.f_82480_);
            tag.m_128347_(VELOCITY_Z, canonicalVelocity.f_82481_);
        }
        // Adds the new source to the existing bits, e.g. freeze (1) armed and then dilation (2)
        // gives 3.
        tag.m_128405_(MASK, mask | source);
        // The anchor and rotation are written only for a freeze with a finite anchor, and a later
        // freeze arming overwrites them.
        if ((source & FREEZE) != 0 && freezeAnchor != null && isFinite(freezeAnchor)) {
            tag.m_128379_(HAS_ANCHOR, true);
            tag.m_128347_(ANCHOR_X, freezeAnchor.f_82479_);
            tag.m_128347_(ANCHOR_Y, freezeAnchor.f_82480_);
            tag.m_128347_(ANCHOR_Z, freezeAnchor.f_82481_);
            tag.m_128350_(Y_ROT, yRot);
            tag.m_128350_(X_ROT, xRot);
        }
        // Writing back is needed when the tag was newly created rather than read from the root.
        root.m_128365_(RECOVERY_KEY, tag);
    }

    /**
     * Uses the entity's current rotation with no anchor, then adds the dilation start and a factor
     * clamped to 0..1 (1.5 becomes 1.0, -0.2 becomes 0.0). Nothing extra is written if arm left no
     * record or the start is not finite.
     */
    public static void armDilation(Entity entity, Vec3 start, Vec3 canonicalVelocity,
            double factor) {
        arm(entity, DILATION, canonicalVelocity, null, entity.m_146908_(), entity.m_146909_());
        CompoundTag root = entity.getPersistentData();
        if (!root.m_128425_(RECOVERY_KEY, Tag.TAG_COMPOUND) || !isFinite(start)) {
            return;
        }
        CompoundTag tag = root.m_128469_(RECOVERY_KEY);
        tag.m_128347_(DILATION_START_X, start.f_82479_);
        tag.m_128347_(DILATION_START_Y, start.f_82480_);
        tag.m_128347_(DILATION_START_Z, start.f_82481_);
        tag.m_128347_(DILATION_FACTOR, Math.max(0.0, Math.min(1.0, factor)));
        root.m_128365_(RECOVERY_KEY, tag);
    }

    /**
     * Clears only the given bits. For example, mask 3 disarmed for FREEZE keeps the record with
     * mask 2, while mask 1 disarmed for FREEZE removes the velocity and every other field.
     */
    public static void disarm(Entity entity, int source) {
        CompoundTag root = entity.getPersistentData();
        if (!root.m_128425_(RECOVERY_KEY, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag tag = root.m_128469_(RECOVERY_KEY);
        int mask = tag.m_128451_(MASK) & ~source;
        if (mask == 0) {
            root.m_128473_(RECOVERY_KEY);
        } else {
            tag.m_128405_(MASK, mask);
            root.m_128365_(RECOVERY_KEY, tag);
        }
    }

    /**
     * Returns true whenever a finite velocity was stored and applied, even if no anchor or
     * dilation data could be used.
     */
    public static boolean recover(Entity entity) {
        if (!(entity instanceof Projectile)) {
            return false;
        }
        CompoundTag root = entity.getPersistentData();
        if (!root.m_128425_(RECOVERY_KEY, Tag.TAG_COMPOUND)) {
            return false;
        }
        CompoundTag tag = root.m_128469_(RECOVERY_KEY);
        // The record is removed before it is validated, so a record with a non-finite velocity is
        // discarded as well.
        root.m_128473_(RECOVERY_KEY);
        Vec3 velocity = readVec(tag, VELOCITY_X, VELOCITY_Y, VELOCITY_Z);
        if (velocity == null) {
            return false;
        }

        int mask = tag.m_128451_(MASK);
        // Freeze with an anchor takes precedence. The dilation branch runs when the freeze bit is
        // absent or no anchor was recorded.
        if ((mask & FREEZE) != 0 && tag.m_128471_(HAS_ANCHOR)) {
            Vec3 anchor = readVec(tag, ANCHOR_X, ANCHOR_Y, ANCHOR_Z);
            if (anchor != null) {
                entity.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
                float yRot = tag.m_128457_(Y_ROT);
                float xRot = tag.m_128457_(X_ROT);
                // The rotation is restored only when both angles are finite; otherwise only the
                // position is snapped.
                if (Float.isFinite(yRot) && Float.isFinite(xRot)) {
                    entity.m_146922_(yRot);
                    entity.m_146926_(xRot);
                }
            }
        } else if ((mask & DILATION) != 0) {
            Vec3 start = readVec(tag, DILATION_START_X, DILATION_START_Y, DILATION_START_Z);
            double factor = tag.m_128459_(DILATION_FACTOR);
            if (start != null && Double.isFinite(factor)) {
                // Keep only the stored fraction of the displacement and velocity change since
                // dilation started.
                factor = Math.max(0.0, Math.min(1.0, factor));
                // Example: start (0,0,0), current (10,0,0) and factor 0.25 place the projectile at
                // (2.5,0,0). A stored velocity of 4 and a current velocity of 0 give 4 + (0 - 4) *
                // 0.25 = 3. A factor of 1 keeps the current state, and 0 restores the stored one.
                Vec3 current = entity.m_20182_();
                Vec3 currentVelocity = entity.m_20184_();
                entity.m_6034_(
                        start.f_82479_ + (current.f_82479_ - start.f_82479_) * factor,
                        start.f_82480_ + (current.f_82480_ - start.f_82480_) * factor,
                        start.f_82481_ + (current.f_82481_ - start.f_82481_) * factor);
                if (isFinite(currentVelocity)) {
                    velocity = velocity.m_82549_(currentVelocity.m_82546_(velocity).m_82490_(factor));
                }
            }
        }
        entity.m_20256_(velocity);
        entity.f_19864_ = true;
        return true;
    }

    /**
     * Callers get the pre-freeze velocity while the record exists, not the cancelled motion the
     * entity currently has.
     */
    public static Vec3 canonicalVelocity(Entity entity) {
        CompoundTag root = entity.getPersistentData();
        if (root.m_128425_(RECOVERY_KEY, Tag.TAG_COMPOUND)) {
            CompoundTag tag = root.m_128469_(RECOVERY_KEY);
            Vec3 velocity = readVec(tag, VELOCITY_X, VELOCITY_Y, VELOCITY_Z);
            if (velocity != null) {
                return velocity;
            }
        }
        return entity.m_20184_();
    }

    /**
     * Reads a vector from three tags, or returns null if any component is not finite.
     */
    @Nullable
    private static Vec3 readVec(CompoundTag tag, String xKey, String yKey, String zKey) {
        // Absent keys read as 0.0 and so give a zero vector. Only a non-finite component makes the
        // result null.
        double x = tag.m_128459_(xKey);
        double y = tag.m_128459_(yKey);
        double z = tag.m_128459_(zKey);
        Vec3 value = new Vec3(x, y, z);
        return isFinite(value) ? value : null;
    }

    private static boolean isFinite(Vec3 value) {
        return Double.isFinite(value.f_82479_) && Double.isFinite(value.f_82480_)
                && Double.isFinite(value.f_82481_);
    }
}
