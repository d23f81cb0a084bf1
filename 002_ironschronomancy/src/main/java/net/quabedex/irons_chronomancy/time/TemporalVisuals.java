/*
 * Builds TemporalGlyphOptions particle packets for the chronomancy effects and sends each one only
 * to players near it. Each public helper picks a shape, clamps a size from the target or caller,
 * and chooses a lifetime. It then hands off to path for effects with a start-to-end offset, to
 * follow for effects tied to an entity id and placed at 55% of its height, or straight to send.
 * send is the one place that filters recipients by distance. Periodic glyphs take their lifetime
 * from heartbeat, which ties it to gameTime.
 */
package net.quabedex.irons_chronomancy.time;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TemporalVisuals {
    private TemporalVisuals() {}

    public static void beam(ServerLevel level, Vec3 start, Vec3 end) {
        path(level, TemporalGlyphOptions.BOLT, start, end, 0.25f, 8);
    }

    /**
     * Returns where the beam actually ends so the caller can place later effects there. If start
     * is outside the box, box.clip finds where the segment to the center enters it. The end is
     * then pulled back toward start by min(0.025, distance − 0.002): from 1.0 blocks away it stops
     * 0.025 outside, and from 0.01 away it stops 0.008 outside. From inside the box, or when clip
     * misses, the beam runs to the center.
     */
    public static Vec3 beam(ServerLevel level, Vec3 start, LivingEntity target) {
        AABB box = target.getBoundingBox();
        Vec3 center = box.getCenter();
        Vec3 end = center;
        if (!box.contains(start)) {
            Optional<Vec3> hit = box.clip(start, center);
            if (hit.isPresent()) {
                Vec3 entry = hit.get();
                Vec3 outward = start.subtract(entry);
                double distance = outward.length();
                if (distance > 0.002) {
                    // Stop the beam just outside the target's surface.
                    double surfaceOffset = Math.min(0.025, distance - 0.002);
                    end = entry.add(outward.scale(surfaceOffset / distance));
                }
            }
        }
        beam(level, start, end);
        return end;
    }

    public static void impact(ServerLevel level, LivingEntity target) {
        burst(level, target, 0.35f, 7);
    }

    /**
     * The rupture is centred on the contact point rather than the box center, with radius 0.6 ×
     * width held to 0.35–0.65: a 0.6-wide mob gets 0.36, and a 1.4-wide one gets 0.65.
     */
    public static void impact(ServerLevel level, LivingEntity target, Vec3 contact) {
        float radius = Math.min(0.65f, Math.max(0.35f, target.getBbWidth() * 0.60f));
        send(level, contact, new TemporalGlyphOptions(TemporalGlyphOptions.RUPTURE, 0, 0, 0, radius, 0, 7, -1, 0));
    }

    public static void paradoxMark(ServerLevel level, LivingEntity target, long gameTime) {
        follow(level, TemporalGlyphOptions.MARK, target, Math.min(0.85f, Math.max(0.35f, target.getBbWidth() * 0.65f)), 0, heartbeat(gameTime, 4), gameTime);
    }

    public static void rewindTargetMark(ServerLevel level, LivingEntity target, long gameTime) {
        follow(level, TemporalGlyphOptions.MARK, target, Math.min(0.70f, Math.max(0.32f, target.getBbWidth() * 0.55f)), -1.0f, heartbeat(gameTime, 10), gameTime);
    }

    public static void restoration(ServerLevel level, LivingEntity target) {
        follow(level, TemporalGlyphOptions.REWIND, target, 0.42f, 0, 16, level.getServer().getTickCount());
    }

    public static void paradoxBurst(ServerLevel level, LivingEntity target, double radius) {
        float visualRadius = (float) Math.min(2.5, radius);
        burst(level, target, visualRadius, 12);
    }

    public static void timedAura(ServerLevel level, LivingEntity target, double factor, long gameTime) {
        follow(level, TemporalGlyphOptions.AURA, target, Math.min(1.25f, Math.max(0.38f, target.getBbWidth() * 0.62f)), (float)factor, heartbeat(gameTime, 10), gameTime);
    }

    public static void frozenAura(ServerLevel level, LivingEntity target, long gameTime) {
        follow(level, TemporalGlyphOptions.FROZEN, target, Math.min(1.50f, Math.max(0.45f, target.getBbWidth() * 0.72f)), 0, heartbeat(gameTime, 10), gameTime);
    }

    public static void projectileHold(ServerLevel level, Entity entity, long gameTime) {
        follow(level, TemporalGlyphOptions.FROZEN, entity, 0.14f, 0, heartbeat(gameTime, 10), gameTime);
    }

    public static void dilatedBoundary(ServerLevel level, Vec3 center, double radius, long gameTime) {
        dilatedBoundary(level, center, radius, gameTime, 14);
    }

    /**
     * ticksLeft caps the lifetime so the field glyph does not outlast what it outlines. The
     * secondary of −1 here, against +1 in timeStopBoundary, is the only value that tells the two
     * field styles apart. gameTime rides along as the phase.
     */
    public static void dilatedBoundary(ServerLevel level, Vec3 center, double radius, long gameTime, int ticksLeft) {
        send(level, center, new TemporalGlyphOptions(TemporalGlyphOptions.FIELD, 0, 0, 0, (float)radius, -1.0f, Math.min(heartbeat(gameTime, 10), ticksLeft), -1, (int)gameTime));
    }

    public static void timeStopBoundary(ServerLevel level, Vec3 center, double radius, long gameTime, int ticksLeft) {
        send(level, center, new TemporalGlyphOptions(TemporalGlyphOptions.FIELD, 0, 0, 0, (float)radius, 1.0f, Math.min(heartbeat(gameTime, 10), ticksLeft), -1, (int)gameTime));
    }

    /**
     * The normal's horizontal components go in the dx/dz slots and the half-height in secondary.
     * The lifetime is the server-tick heartbeat capped by ticksLeft.
     */
    public static void wall(ServerLevel level, Vec3 center, Vec3 normal, double halfWidth, double halfHeight, int ticksLeft) {
        send(level, center, new TemporalGlyphOptions(TemporalGlyphOptions.WALL, (float)normal.x, 0, (float)normal.z, (float)halfWidth, (float)halfHeight, Math.min(heartbeat(level.getServer().getTickCount(), 10), ticksLeft), -1, 0));
    }

    public static void paradoxMark(ServerLevel level, LivingEntity target, long gameTime, int stage) {
        // stage is clamped to 0–3 and sent as the secondary value, so stage 5 becomes 3 and −1
        // becomes 0. Like the other mark, it uses a 4-tick heartbeat instead of 10.
        follow(level, TemporalGlyphOptions.MARK, target, Math.min(0.85f, Math.max(0.35f, target.getBbWidth() * 0.65f)), Math.max(0, Math.min(3, stage)), heartbeat(gameTime, 4), gameTime);
    }

    public static void paradoxHit(ServerLevel level, LivingEntity target, int hit) {
        // hit is clamped to 1–3. It gets a fixed 8-tick life and phase 0, unlike the
        // gameTime-driven marks.
        follow(level, TemporalGlyphOptions.PARADOX_HIT, target, Math.min(0.85f, Math.max(0.35f, target.getBbWidth() * 0.65f)), Math.max(1, Math.min(3, hit)), 8, 0L);
    }

    public static void anchorEcho(ServerLevel level, Vec3 pose, float yaw, int ticksLeft) {
        // Nothing is sent once the echo has expired. The rounded yaw travels in the integer phase
        // slot, and a non-finite yaw is sent as 0.
        if (ticksLeft <= 0) return;
        send(level, pose, new TemporalGlyphOptions(TemporalGlyphOptions.ANCHOR, 0, 0, 0, 0.3f, 1.8f, Math.min(heartbeat(level.getServer().getTickCount(), 10), ticksLeft), -1, Float.isFinite(yaw) ? Math.round(yaw) : 0));
    }

    public static void debtBorrowing(ServerLevel level, LivingEntity target, long gameTime) {
        follow(level, TemporalGlyphOptions.DEBT_BORROW, target, Math.min(1.0f, Math.max(0.46f, target.getBbWidth() * 0.75f)), 2.0f, heartbeat(gameTime, 10), gameTime);
    }

    public static void debtRepayment(ServerLevel level, LivingEntity target, long gameTime) {
        follow(level, TemporalGlyphOptions.DEBT_REPAY, target, Math.min(1.0f, Math.max(0.46f, target.getBbWidth() * 0.75f)), 0.5f, heartbeat(gameTime, 10), gameTime);
    }

    public static void wallContact(ServerLevel level, Vec3 point, Vec3 normal, double strength) {
        // Only the horizontal part of normal is used, and it is normalized here. A near-zero or
        // non-finite length gives no usable direction, so nothing is sent. strength is clamped to
        // 0–1, with a non-finite value counting as 0, and maps the radius linearly from 0.25 to
        // 0.70; strength 0.5 gives 0.475.
        double normalLength = Math.hypot(normal.x, normal.z);
        if (!Double.isFinite(normalLength) || normalLength < 1.0e-5) return;
        float radius = (float)(0.25 + 0.45 * (Double.isFinite(strength) ? Math.max(0.0, Math.min(1.0, strength)) : 0.0));
        send(level, point, new TemporalGlyphOptions(
                TemporalGlyphOptions.WALL_RIPPLE,
                (float)(normal.x / normalLength), 0, (float)(normal.z / normalLength), radius, 0, 8, -1, 0));
    }

    /**
     * Lifetime runs until just past the next multiple of interval. At gameTime 23 with interval 10
     * it is 10 − 3 + 4 = 11 ticks, ending at tick 34, four ticks after 30. Results range from 5 to
     * interval + 4, and floorMod keeps that true for negative times.
     */
    private static int heartbeat(long gameTime, int interval) { return interval - Math.floorMod(gameTime, interval) + 4; }
    private static void burst(ServerLevel level, LivingEntity target, float radius, int duration) {
        send(level, target.getBoundingBox().getCenter(), new TemporalGlyphOptions(TemporalGlyphOptions.RUPTURE, 0, 0, 0, radius, 0, duration, -1, 0));
    }

    public static void pulse(ServerLevel level, Vec3 center, double radius) { send(level, center, new TemporalGlyphOptions(TemporalGlyphOptions.PULSE, 0, 0, 0, (float)radius, 0, 12, -1, 0)); }
    public static void dilationPulse(ServerLevel level, Vec3 center, double radius) { send(level, center, new TemporalGlyphOptions(TemporalGlyphOptions.PULSE, 0, 0, 0, (float)radius, -1.0f, 16, -1, 0)); }
    /**
     * Both ends are lifted 0.65 blocks above the given positions before the trail is built.
     */
    public static void rewind(ServerLevel level, Vec3 start, Vec3 acceptedEnd) { path(level, TemporalGlyphOptions.REWIND, start.add(0,0.65,0), acceptedEnd.add(0,0.65,0), 0.5f, 16); }
    public static void step(ServerLevel level, Vec3 start, Vec3 end) { path(level, TemporalGlyphOptions.STEP, start, end, 0.5f, 12); }
    /**
     * The glyph is sent at from and carries to − from as its offset, so send's reach box spans the
     * whole segment.
     */
    private static void path(ServerLevel level, int shape, Vec3 from, Vec3 to, float scale, int duration) {
        Vec3 offset = to.subtract(from);
        send(level, from, new TemporalGlyphOptions(shape, (float) offset.x, (float) offset.y, (float) offset.z, scale, 0, duration, -1, 0));
    }
    private static void follow(ServerLevel level, int shape, Entity target, float radius, float secondary, int ticks, long phase) {
        // follow sends nothing when the level has no players at all. Otherwise the glyph carries
        // the entity id, and the phase is truncated to int.
        if (level.players().isEmpty()) return;
        send(level, target.position().add(0,target.getBbHeight()*0.55,0), new TemporalGlyphOptions(shape,0,0,0,radius,secondary,ticks,target.getId(),(int)phase));
    }
    /**
     * Measures to the entity's position rather than to the glyph's padded bounds, so it can return
     * false for a glyph that send would still deliver.
     */
    public static boolean hasViewer(ServerLevel level, Entity entity) {
        // Same 32-block radius the sender uses.
        for (ServerPlayer player : level.players()) if (player.distanceToSqr(entity) <= 1024.0) return true;
        return false;
    }
    /**
     * extent pads the box by the larger of scale and |secondary|, so radius-like secondaries such
     * as a wall's half-height count too. The box then covers both root and root + (dx, dy, dz).
     */
    private static void send(ServerLevel level, Vec3 root, TemporalGlyphOptions options) {
        double extent = Math.max(options.scale(), Math.abs(options.secondary()));
        double minX = Math.min(root.x, root.x + options.dx()) - extent, minY = Math.min(root.y, root.y + options.dy()) - extent, minZ = Math.min(root.z, root.z + options.dz()) - extent;
        double maxX = Math.max(root.x, root.x + options.dx()) + extent, maxY = Math.max(root.y, root.y + options.dy()) + extent, maxZ = Math.max(root.z, root.z + options.dz()) + extent;
        // Only players within 32 blocks of the effect's bounds receive it.
        for (ServerPlayer player : level.players()) {
            // Per-axis gap from the player to the box, zero when the player lies within that
            // axis's range; a box spanning x 10–14 and a player at x 20 gives dx 6.
            double dx = Math.max(Math.max(minX - player.getX(), 0.0), player.getX() - maxX);
            double dy = Math.max(Math.max(minY - player.getY(), 0.0), player.getY() - maxY);
            double dz = Math.max(Math.max(minZ - player.getZ(), 0.0), player.getZ() - maxZ);
            // 1024 is 32 squared, and each player who passes gets one send at root.
            if (dx * dx + dy * dy + dz * dz <= 1024.0) level.sendParticles(player, options, true, root.x, root.y, root.z, 0, 0,0,0,0);
        }
    }
}
