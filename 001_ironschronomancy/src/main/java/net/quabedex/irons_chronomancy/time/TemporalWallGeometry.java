/*
 * Collision math for a thin, upright rectangular wall slab around a centre point: overlaps tests a
 * box against it, and sweep finds the earliest fraction of a movement at which a moving box
 * touches it. The Contact that sweep returns trims that movement so the box stops at the wall or
 * slides along it. Both tests project box and slab onto the same five axes and treat any axis
 * where the projections don't meet as separating.
 */
package net.quabedex.irons_chronomancy.time;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TemporalWallGeometry {
    /**
     * Half the slab's depth along the normal, added to each axis's reach in proportion to how
     * closely that axis lines up with the normal.
     */
    public static final double THICKNESS = 0.06D;
    private static final double EPSILON = 1.0E-7D;

    private TemporalWallGeometry() {}

    public record Contact(double fraction, Vec3 normal) {
        public Vec3 slide(Vec3 movement) {
            double inward = movement.m_82526_(normal);
            // Keeps only the fraction of the normal component before contact: movement (0,0,-1),
            // normal (0,0,1) and fraction 0.25 leave about (0,0,-0.25), while fraction 0 removes
            // the whole normal component and leaves a slide along the wall.
            return movement.m_82546_(normal.m_82490_(inward * (1.0D - Math.max(0.0D, fraction - EPSILON))));
        }
    }

    // Swept separating-axis test of a moving box against the thin wall slab.
    public static Contact sweep(
            AABB box, Vec3 movement, Vec3 center, Vec3 normal,
            double halfWidth, double halfHeight) {
        // The normal turned a quarter turn in the horizontal plane; the wall's width runs along it
        // and its height along world Y.
        Vec3 lateral = new Vec3(-normal.f_82481_, 0.0D, normal.f_82479_);
        Vec3 relative = box.m_82399_().m_82546_(center);
        Vec3[] axes = {normal, lateral,
                new Vec3(1.0D, 0.0D, 0.0D), new Vec3(0.0D, 0.0D, 1.0D),
                new Vec3(0.0D, 1.0D, 0.0D)};
        double enter = -Double.MAX_VALUE;
        double exit = Double.MAX_VALUE;
        Vec3 contactAxis = normal;
        boolean penetrating = true;
        for (Vec3 axis : axes) {
            // Box and slab half-extents projected onto this axis and summed; centres closer than
            // this overlap on the axis.
            double reach = 0.5D * box.m_82362_() * Math.abs(axis.f_82479_)
                    + 0.5D * box.m_82376_() * Math.abs(axis.f_82480_)
                    + 0.5D * box.m_82385_() * Math.abs(axis.f_82481_)
                    + THICKNESS * Math.abs(normal.m_82526_(axis))
                    + halfWidth * Math.abs(lateral.m_82526_(axis))
                    + halfHeight * Math.abs(axis.f_82480_);
            double start = relative.m_82526_(axis);
            double change = movement.m_82526_(axis);
            penetrating &= Math.abs(start) < reach - EPSILON;
            // With no motion along this axis, a gap at the start stays a gap for the whole move.
            if (Math.abs(change) < EPSILON) {
                if (Math.abs(start) >= reach - EPSILON) return null;
                continue;
            }
            // Times at which the centre gap crosses -reach and +reach, e.g. start 2, change -2 and
            // reach 0.56 give 1.28 and 0.72, so the box enters at 0.72.
            double first = (-reach - start) / change;
            double last = (reach - start) / change;
            double lower = Math.min(first, last);
            double upper = Math.max(first, last);
            // The axis entered last supplies the contact normal.
            if (lower > enter) {
                enter = lower;
                contactAxis = axis;
            }
            exit = Math.min(exit, upper);
            if (enter > exit + EPSILON) return null;
        }
        // The shared overlap interval must meet the movement's range of 0 to 1.
        if (exit < 0.0D || enter > 1.0D || exit < enter) return null;
        if (penetrating) {
            // Already inside: only block movement heading further toward the wall's plane.
            double start = relative.m_82526_(normal);
            double change = movement.m_82526_(normal);
            // A non-negative product means the box is moving away from the plane or parallel to
            // it, so nothing is blocked.
            if (Math.abs(change) < EPSILON || start * change >= 0.0D) return null;
            return new Contact(0.0D, normal);
        }
        if (enter < -EPSILON) return null;
        return new Contact(Math.max(0.0D, enter), contactAxis);
    }

    public static boolean overlaps(
            AABB box, Vec3 center, Vec3 normal, double halfWidth, double halfHeight) {
        Vec3 lateral = new Vec3(-normal.f_82481_, 0.0D, normal.f_82479_);
        Vec3 relative = box.m_82399_().m_82546_(center);
        Vec3[] axes = {normal, lateral,
                new Vec3(1.0D, 0.0D, 0.0D), new Vec3(0.0D, 0.0D, 1.0D),
                new Vec3(0.0D, 1.0D, 0.0D)};
        for (Vec3 axis : axes) {
            double reach = 0.5D * box.m_82362_() * Math.abs(axis.f_82479_)
                    + 0.5D * box.m_82376_() * Math.abs(axis.f_82480_)
                    + 0.5D * box.m_82385_() * Math.abs(axis.f_82481_)
                    + THICKNESS * Math.abs(normal.m_82526_(axis))
                    + halfWidth * Math.abs(lateral.m_82526_(axis))
                    + halfHeight * Math.abs(axis.f_82480_);
            // With no EPSILON here, boxes that exactly touch the slab do not count as overlapping.
            if (Math.abs(relative.m_82526_(axis)) >= reach) return false;
        }
        return true;
    }
}
