/*
 * Collision math between an axis-aligned box and a thin vertical rectangular wall, using
 * separating-axis projections on the wall normal, its horizontal side direction and the world x, z
 * and y axes. sweep gives the first touch time along a movement as a Contact, whose slide trims
 * the movement, while overlaps is the static test. Both build the wall from center, normal,
 * halfWidth along side, halfHeight vertically and THICKNESS across the normal.
 */
package net.quabedex.irons_chronomancy.time;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Separating-axis tests between an AABB and a thin vertical wall. */
public final class TemporalWallGeometry {
    /**
     * Used as a half-thickness across the normal in both tests, so the solid slab is 0.12 thick.
     */
    public static final double THICKNESS = 0.06;
    private static final double EPSILON = 1.0e-7;
    private TemporalWallGeometry() {}

    public record Contact(double fraction, Vec3 normal) {
        /**
         * Removes the into-wall part of the movement that falls after the contact time, keeping
         * the fraction that reaches the wall; the sign of normal doesn't matter since it appears
         * twice. For movement (0,0,1), normal (0,0,1) and fraction 0.4, about 0.6 is removed,
         * leaving z ≈ 0.4, and EPSILON stops it a hair short.
         */
        public Vec3 slide(Vec3 movement) {
            double intoWall = movement.dot(normal);
            return movement.subtract(normal.scale(intoWall * (1.0 - Math.max(0.0, fraction - EPSILON))));
        }
    }

    /**
     * Sweeps an AABB along {@code movement} against the wall; returns the first contact within
     * this step, or null if there is none.
     */
    public static Contact sweep(AABB box, Vec3 movement, Vec3 center, Vec3 normal, double halfWidth, double halfHeight) {
        // side is the wall's horizontal in-plane direction; the radius terms treat normal as a
        // horizontal unit vector.
        Vec3 side = new Vec3(-normal.z, 0, normal.x);
        Vec3 relative = box.getCenter().subtract(center);
        Vec3[] axes = { normal, side, new Vec3(1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 1, 0) };
        double enter = -Double.MAX_VALUE, exit = Double.MAX_VALUE;
        Vec3 hitNormal = normal;
        boolean inside = true;
        for (Vec3 candidate : axes) {
            // Projected half-extent of box plus wall on this axis; the two overlap on it while
            // |offset| < radius. For normal (0,0,1) and a 0.6-wide box one block in front, the
            // radius on normal is 0.3 + 0.06 = 0.36 and offset is −1.
            double radius = box.getXsize() * 0.5 * Math.abs(candidate.x)
                    + box.getYsize() * 0.5 * Math.abs(candidate.y)
                    + box.getZsize() * 0.5 * Math.abs(candidate.z)
                    + THICKNESS * Math.abs(normal.dot(candidate))
                    + halfWidth * Math.abs(side.dot(candidate)) + halfHeight * Math.abs(candidate.y);
            double offset = relative.dot(candidate), speed = movement.dot(candidate);
            inside &= Math.abs(offset) < radius - EPSILON;
            if (Math.abs(speed) < EPSILON) {
                if (Math.abs(offset) >= radius - EPSILON) return null;
                continue;
            }
            // Times at which the gap on this axis closes and reopens. With offset −1, speed 1 and
            // radius 0.36 these are 0.64 and 1.36, so contact comes at fraction 0.64 unless
            // another axis closes later; hitNormal tracks whichever axis closes last.
            double firstHit = (-radius - offset) / speed, lastHit = (radius - offset) / speed;
            double min = Math.min(firstHit, lastHit), max = Math.max(firstHit, lastHit);
            if (min > enter) { enter = min; hitNormal = candidate; }
            exit = Math.min(exit, max);
            if (enter > exit + EPSILON) return null;
        }
        if (exit < 0 || enter > 1 || exit < enter) return null;
        // A box already inside the slab is stopped only when moving toward the wall's center
        // plane, where depth and normal speed have opposite signs. It may leave but not push
        // through.
        if (inside) {
            double currentDepth = relative.dot(normal), normalSpeed = movement.dot(normal);
            if (Math.abs(normalSpeed) < EPSILON || currentDepth * normalSpeed >= 0) return null;
            return new Contact(0, normal);
        }
        // Entry times down to −EPSILON count as touching now and are clamped to 0.
        if (enter < -EPSILON) return null;
        return new Contact(Math.max(0, enter), hitNormal);
    }

    public static boolean overlaps(AABB box, Vec3 center, Vec3 normal, double halfWidth, double halfHeight) {
        Vec3 side = new Vec3(-normal.z, 0, normal.x);
        Vec3 relative = box.getCenter().subtract(center);
        for (Vec3 candidate : new Vec3[]{normal, side, new Vec3(1,0,0), new Vec3(0,0,1), new Vec3(0,1,0)}) {
            double radius = box.getXsize() * .5 * Math.abs(candidate.x)
                    + box.getYsize() * .5 * Math.abs(candidate.y)
                    + box.getZsize() * .5 * Math.abs(candidate.z)
                    + THICKNESS * Math.abs(normal.dot(candidate)) + halfWidth * Math.abs(side.dot(candidate))
                    + halfHeight * Math.abs(candidate.y);
            // Strict test with no epsilon, so exactly touching counts as separated.
            if (Math.abs(relative.dot(candidate)) >= radius) return false;
        }
        return true;
    }
}
