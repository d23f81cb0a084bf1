/*
 * Static, stateless checks that server code runs before applying a temporal effect. The first
 * check decides whether a caster may act against a player target. The second checks whether an
 * entity may be placed at a destination, and the third measures how far a straight path stays in
 * loaded chunks. canOccupy depends on canMoveIndependently and areChunksLoaded, while
 * loadedTraceFraction walks chunk columns along the X/Z projection of the path and ignores Y.
 */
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

/** Centralizes server-validated rules for authoritative temporal modification. */
public final class TemporalSafety {
    private TemporalSafety() {}

    /** Player-on-player control requires PvP to be allowed and the attacker to be able to harm the target. */
    public static boolean allowsHostileControl(Entity caster, Entity target) {
        // Any non-player caster or target, and a player targeting itself, is allowed without
        // further checks.
        if (!(caster instanceof Player attacker) || !(target instanceof Player defender)
                || attacker == defender) {
            return true;
        }

        MinecraftServer server = caster.m_9236_().m_7654_();
        // With no server available, the server-side condition is skipped and only the
        // attacker-can-harm check decides.
        return (server == null || server.m_129799_()) && attacker.m_7099_(defender);
    }

    /** Looks up the caster by UUID; an absent caster is refused against player targets. */
    public static boolean allowsHostileControl(ServerLevel level, UUID casterId, Entity target) {
        // Non-player targets pass without resolving the caster, so an unknown caster UUID is
        // refused only against players.
        if (!(target instanceof Player)) {
            return true;
        }
        Entity caster = level.m_8791_(casterId);
        return caster != null && allowsHostileControl(caster, target);
    }

    /**
     * Checks that the entity may be moved to the destination: finite coordinates, within build
     * height, all covered chunks loaded, inside the world border and free of collisions.
     */
    public static boolean canOccupy(ServerLevel level, Entity entity, Vec3 destination) {
        if (!canMoveIndependently(entity) || !Double.isFinite(destination.f_82479_)
                || !Double.isFinite(destination.f_82480_) || !Double.isFinite(destination.f_82481_)) {
            return false;
        }

        // Shifts the current box by the offset from the entity's position to the destination,
        // keeping its size. For example, an entity at x=0 moved to x=10 has its box shifted 10
        // along X.
        AABB bounds = entity.m_20191_().m_82383_(destination.m_82546_(entity.m_20182_()));
        BlockPos lower = BlockPos.m_274561_(bounds.f_82288_, bounds.f_82289_, bounds.f_82290_);
        // The tiny inset stops a face lying exactly on a block edge from counting the next block,
        // e.g. maxX 16.0 maps to block 15 (chunk 0), not block 16 (chunk 1).
        BlockPos upper = BlockPos.m_274561_(
                bounds.f_82291_ - 1.0E-7, bounds.f_82292_ - 1.0E-7, bounds.f_82293_ - 1.0E-7);
        // Height, chunk and border tests all run before the collision query, so that query only
        // runs for boxes whose chunks are loaded.
        if (lower.m_123342_() < level.m_141937_() || upper.m_123342_() >= level.m_151558_()
                || !areChunksLoaded(level, lower, upper)
                || !level.m_6857_().m_61935_(bounds)) {
            return false;
        }
        return level.m_45756_(entity, bounds);
    }

    /**
     * Converts block X/Z to chunk coordinates and requires every chunk in the inclusive rectangle.
     * For example, blocks x=15..17 span chunks 0 and 1.
     */
    private static boolean areChunksLoaded(
            ServerLevel level, BlockPos lower, BlockPos upper) {
        int minX = SectionPos.m_123171_(lower.m_123341_());
        int maxX = SectionPos.m_123171_(upper.m_123341_());
        int minZ = SectionPos.m_123171_(lower.m_123343_());
        int maxZ = SectionPos.m_123171_(upper.m_123343_());
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                if (!level.m_7232_(x, z)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns how much of a straight-line request can complete before an unloaded chunk.
     */
    public static double loadedTraceFraction(ServerLevel level, Vec3 from, Vec3 to) {
        // Any non-finite endpoint, or an unloaded starting chunk, yields 0.
        if (!Double.isFinite(from.f_82479_) || !Double.isFinite(from.f_82480_)
                || !Double.isFinite(from.f_82481_) || !Double.isFinite(to.f_82479_)
                || !Double.isFinite(to.f_82480_) || !Double.isFinite(to.f_82481_)) {
            return 0.0;
        }

        int x = SectionPos.m_123171_(BlockPos.m_274446_(from).m_123341_());
        int z = SectionPos.m_123171_(BlockPos.m_274446_(from).m_123343_());
        int endX = SectionPos.m_123171_(BlockPos.m_274446_(to).m_123341_());
        int endZ = SectionPos.m_123171_(BlockPos.m_274446_(to).m_123343_());
        if (!level.m_7232_(x, z)) {
            return 0.0;
        }

        double deltaX = to.f_82479_ - from.f_82479_;
        double deltaZ = to.f_82481_ - from.f_82481_;
        int stepX = deltaX > 0.0 ? 1 : deltaX < 0.0 ? -1 : 0;
        int stepZ = deltaZ > 0.0 ? 1 : deltaZ < 0.0 ? -1 : 0;
        // tDelta is the fraction of the path spent crossing one 16-block chunk, and tMax is the
        // fraction at which the first boundary is reached. Example: from x=4 to x=36 gives
        // deltaX=32, so tMaxX=(16-4)/32=0.375 and tDeltaX=0.5.
        double tDeltaX = stepX == 0 ? Double.POSITIVE_INFINITY : Math.abs(16.0 / deltaX);
        double tDeltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : Math.abs(16.0 / deltaZ);
        double tMaxX = stepX == 0 ? Double.POSITIVE_INFINITY
                : (((stepX > 0 ? x + 1 : x) * 16.0) - from.f_82479_) / deltaX;
        double tMaxZ = stepZ == 0 ? Double.POSITIVE_INFINITY
                : (((stepZ > 0 ? z + 1 : z) * 16.0) - from.f_82481_) / deltaZ;

        double fraction = 0.0;
        // Walks chunk boundaries along the ray, giving up after 128 steps.
        for (int i = 0; i < 128; i++) {
            if (x == endX && z == endZ) {
                return 1.0;
            }

            fraction = Math.min(tMaxX, tMaxZ);
            // Near-equal crossings count as a corner, so both axes step and both neighbouring
            // chunks are checked.
            boolean stepXBoundary = tMaxX <= tMaxZ + 1.0E-12;
            boolean stepZBoundary = tMaxZ <= tMaxX + 1.0E-12;
            if ((stepXBoundary && !level.m_7232_(x + stepX, z))
                    || (stepZBoundary && !level.m_7232_(x, z + stepZ))) {
                // In the example above, an unloaded chunk 1 returns 0.375 - 1e-5, keeping the
                // reported point just before the boundary. The result is clamped to 0..1.
                return Math.max(0.0, Math.min(1.0, fraction - 1.0E-5));
            }

            if (stepXBoundary) {
                x += stepX;
                tMaxX += tDeltaX;
            }
            if (stepZBoundary) {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
            // After a corner step, this also covers the diagonal chunk that neither neighbour
            // check tested.
            if (!level.m_7232_(x, z)) {
                return Math.max(0.0, Math.min(1.0, fraction - 1.0E-5));
            }
        }
        return Math.max(0.0, Math.min(1.0, fraction - 1.0E-5));
    }

    /** Passengers, vehicles and sleeping entities are not moved on their own. */
    public static boolean canMoveIndependently(Entity entity) {
        // The sleeping test applies only to living entities; other entities are judged by the
        // first two conditions alone.
        return !entity.m_20159_() && !entity.m_20160_()
                && (!(entity instanceof LivingEntity living) || !living.m_5803_());
    }
}
