/*
 * Builds temporal particle glyphs for chronomancy effects and sends them to nearby players. Each
 * public method picks a glyph shape, a size (often clamped from a multiple of the target's
 * m_20205_ value), a secondary value, a lifetime and a phase tick. It then hands off to path
 * (glyphs drawn between two points), follow (glyphs tied to an entity id), burst or send.
 * Repeating glyphs take their lifetime from heartbeat, so each emission overlaps the next refresh;
 * where a remaining count is given, it caps that lifetime. send works out a padded box around the
 * glyph and sends one packet to each player within 32 blocks of that box.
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
        path(level, TemporalGlyphOptions.BOLT, start, end, 0.25F, 8);
    }

    /**
     * Returns the point where the beam ended so the caller can reuse it. If start lies inside the
     * box, or the segment toward the center has no entry point, the beam runs all the way to the
     * center.
     */
    public static Vec3 beam(ServerLevel level, Vec3 start, LivingEntity target) {
        AABB box = target.m_20191_();
        Vec3 center = box.m_82399_();
        Vec3 end = center;
        if (!box.m_82390_(start)) {
            Optional<Vec3> entry = box.m_82371_(start, center);
            if (entry.isPresent()) {
                Vec3 surface = entry.get();
                Vec3 fromSurface = start.m_82546_(surface);
                double distance = fromSurface.m_82553_();
                // Stop just outside the target's bounding box, on the side facing the start.
                if (distance > 0.002D) {
                    // Moves back toward start by min(0.025, d - 0.002), where d is the distance
                    // from the surface point to start. For d = 1 that is 0.025; for d = 0.01 it is
                    // 0.008, so the end never passes start.
                    end = surface.m_82549_(fromSurface.m_82490_(Math.min(0.025D, distance - 0.002D) / distance));
                }
            }
        }
        beam(level, start, end);
        return end;
    }

    public static void impact(ServerLevel level, LivingEntity target) {
        burst(level, target, 0.35F, 7);
    }

    public static void impact(ServerLevel level, LivingEntity target, Vec3 contact) {
        // Radius is 0.6 × m_20205_, clamped to 0.35–0.65. A value of 0.6 gives 0.36, and 2.0 gives
        // 0.65.
        float radius = Math.min(0.65F, Math.max(0.35F, target.m_20205_() * 0.6F));
        send(level, contact, new TemporalGlyphOptions(TemporalGlyphOptions.RUPTURE, 0.0F, 0.0F, 0.0F,
                radius, 0.0F, 7, -1, 0));
    }

    /**
     * Secondary 0 here; the four-argument overload puts the hit count in that slot instead.
     */
    public static void paradoxMark(ServerLevel level, LivingEntity target, long tick) {
        follow(level, TemporalGlyphOptions.MARK, target,
                Math.min(0.85F, Math.max(0.35F, target.m_20205_() * 0.65F)), 0.0F,
                heartbeat(tick, 4), tick);
    }

    /**
     * Secondary -1 tells this mark apart from the paradox mark, which uses the same MARK shape.
     */
    public static void rewindTargetMark(ServerLevel level, LivingEntity target, long tick) {
        follow(level, TemporalGlyphOptions.MARK, target,
                Math.min(0.7F, Math.max(0.32F, target.m_20205_() * 0.55F)), -1.0F,
                heartbeat(tick, 10), tick);
    }

    public static void restoration(ServerLevel level, LivingEntity target) {
        // Uses the server tick count as the phase, because no tick is passed in.
        follow(level, TemporalGlyphOptions.REWIND, target, 0.42F, 0.0F, 16,
                level.m_7654_().m_129921_());
    }

    public static void paradoxBurst(ServerLevel level, LivingEntity target, double radius) {
        // Radius is capped at 2.5 however large the effect radius is.
        burst(level, target, (float)Math.min(2.5D, radius), 12);
    }

    public static void timedAura(
            ServerLevel level, LivingEntity target, double factor, long tick) {
        // The factor travels as the secondary value, so a large factor also widens the send
        // padding.
        follow(level, TemporalGlyphOptions.AURA, target,
                Math.min(1.25F, Math.max(0.38F, target.m_20205_() * 0.62F)),
                (float)factor, heartbeat(tick, 10), tick);
    }

    public static void frozenAura(ServerLevel level, LivingEntity target, long tick) {
        follow(level, TemporalGlyphOptions.FROZEN, target,
                Math.min(1.5F, Math.max(0.45F, target.m_20205_() * 0.72F)), 0.0F,
                heartbeat(tick, 10), tick);
    }

    public static void projectileHold(ServerLevel level, Entity target, long tick) {
        follow(level, TemporalGlyphOptions.FROZEN, target, 0.14F, 0.0F,
                heartbeat(tick, 10), tick);
    }

    public static void dilatedBoundary(
            ServerLevel level, Vec3 center, double radius, long tick) {
        dilatedBoundary(level, center, radius, tick, 14);
    }

    /**
     * The -1 secondary marks a dilation field; timeStopBoundary sends the same FIELD shape with
     * +1. Taking the minimum with remaining keeps the glyph from outliving the field.
     */
    public static void dilatedBoundary(
            ServerLevel level, Vec3 center, double radius, long tick, int remaining) {
        send(level, center, new TemporalGlyphOptions(TemporalGlyphOptions.FIELD,
                0.0F, 0.0F, 0.0F, (float)radius, -1.0F, Math.min(heartbeat(tick, 10), remaining),
                -1, (int)tick));
    }

    public static void timeStopBoundary(
            ServerLevel level, Vec3 center, double radius, long tick, int remaining) {
        send(level, center, new TemporalGlyphOptions(TemporalGlyphOptions.FIELD,
                0.0F, 0.0F, 0.0F, (float)radius, 1.0F, Math.min(heartbeat(tick, 10), remaining),
                -1, (int)tick));
    }

    public static void wall(ServerLevel level, Vec3 center, Vec3 normal,
                            double halfWidth, double halfHeight, int remaining) {
        // Only the horizontal normal goes into dx and dz. Because send extends its box by dx and
        // dz, the normal also stretches the area that decides who receives the glyph.
        send(level, center, new TemporalGlyphOptions(TemporalGlyphOptions.WALL,
                (float)normal.f_82479_, 0.0F, (float)normal.f_82481_, (float)halfWidth, (float)halfHeight,
                Math.min(heartbeat(level.m_7654_().m_129921_(), 10), remaining),
                -1, 0));
    }

    public static void paradoxMark(
            ServerLevel level, LivingEntity target, long tick, int completedHits) {
        // Hit count is clamped to 0–3; for example, 5 becomes 3 and -2 becomes 0.
        follow(level, TemporalGlyphOptions.MARK, target,
                Math.min(0.85F, Math.max(0.35F, target.m_20205_() * 0.65F)),
                Math.max(0, Math.min(3, completedHits)),
                heartbeat(tick, 4), tick);
    }

    public static void paradoxHit(
            ServerLevel level, LivingEntity target, int hitIndex) {
        follow(level, TemporalGlyphOptions.PARADOX_HIT, target,
                Math.min(0.85F, Math.max(0.35F, target.m_20205_() * 0.65F)),
                Math.max(1, Math.min(3, hitIndex)), 8, 0L);
    }

    public static void anchorEcho(
            ServerLevel level, Vec3 capturedFeet, float capturedYaw, int remaining) {
        // Nothing is sent once the anchor has no time left.
        if (remaining <= 0) return;
        send(level, capturedFeet, new TemporalGlyphOptions(
                TemporalGlyphOptions.ANCHOR, 0.0F, 0.0F, 0.0F, 0.3F, 1.8F,
                Math.min(heartbeat(level.m_7654_().m_129921_(), 10), remaining),
                -1, Float.isFinite(capturedYaw) ? Math.round(capturedYaw) : 0));
    }

    public static void debtBorrowing(ServerLevel level, LivingEntity target, long tick) {
        // Secondary 2.0 versus 0.5 for repayment also sets the send padding to at least 2.
        follow(level, TemporalGlyphOptions.DEBT_BORROW, target,
                Math.min(1.0F, Math.max(0.46F, target.m_20205_() * 0.75F)), 2.0F,
                heartbeat(tick, 10), tick);
    }

    public static void debtRepayment(ServerLevel level, LivingEntity target, long tick) {
        follow(level, TemporalGlyphOptions.DEBT_REPAY, target,
                Math.min(1.0F, Math.max(0.46F, target.m_20205_() * 0.75F)), 0.5F,
                heartbeat(tick, 10), tick);
    }

    public static void wallContact(ServerLevel level, Vec3 contact, Vec3 wallNormal, double strength) {
        double length = Math.hypot(wallNormal.f_82479_, wallNormal.f_82481_);
        // A near-zero or non-finite horizontal normal cannot be normalized, so no ripple is sent.
        if (!Double.isFinite(length) || length < 1.0E-5D) return;
        // Radius grows from 0.25 to 0.7 as strength is clamped to 0–1: a strength of 0.5 gives
        // 0.475, and NaN gives 0.25.
        float radius = (float)(0.25D + 0.45D * (Double.isFinite(strength)
                ? Math.max(0.0D, Math.min(1.0D, strength)) : 0.0D));
        send(level, contact, new TemporalGlyphOptions(TemporalGlyphOptions.WALL_RIPPLE,
                (float)(wallNormal.f_82479_ / length), 0.0F, (float)(wallNormal.f_82481_ / length),
                radius, 0.0F, 8, -1, 0));
    }

    // Lifetime that lasts until the next refresh of a repeating glyph, plus a small overlap.
    private static int heartbeat(long tick, int period) {
        // Example: tick 23, period 10 gives 10 − 3 + 4 = 11, lasting to tick 34, past the refresh
        // at 30. floorMod keeps negative ticks in range, so the result is always between 5 and
        // period + 4.
        return period - Math.floorMod(tick, period) + 4;
    }

    private static void burst(
            ServerLevel level, LivingEntity target, float radius, int lifetime) {
        send(level, target.m_20191_().m_82399_(), new TemporalGlyphOptions(
                TemporalGlyphOptions.RUPTURE, 0.0F, 0.0F, 0.0F,
                radius, 0.0F, lifetime, -1, 0));
    }

    public static void pulse(ServerLevel level, Vec3 center, double radius) {
        send(level, center, new TemporalGlyphOptions(TemporalGlyphOptions.PULSE,
                0.0F, 0.0F, 0.0F, (float)radius, 0.0F, 12, -1, 0));
    }

    public static void dilationPulse(ServerLevel level, Vec3 center, double radius) {
        send(level, center, new TemporalGlyphOptions(TemporalGlyphOptions.PULSE,
                0.0F, 0.0F, 0.0F, (float)radius, -1.0F, 16, -1, 0));
    }

    public static void rewind(ServerLevel level, Vec3 from, Vec3 to) {
        // Both ends are raised by 0.65 so the trail runs above the feet.
        path(level, TemporalGlyphOptions.REWIND,
                from.m_82520_(0.0D, 0.65D, 0.0D), to.m_82520_(0.0D, 0.65D, 0.0D), 0.5F, 16);
    }

    public static void step(ServerLevel level, Vec3 from, Vec3 to) {
        path(level, TemporalGlyphOptions.STEP, from, to, 0.5F, 12);
    }

    private static void path(
            ServerLevel level, int shape, Vec3 from, Vec3 to, float scale, int lifetime) {
        // The offset to the far end rides in dx/dy/dz, so the glyph and the send box both span
        // from..to.
        Vec3 delta = to.m_82546_(from);
        send(level, from, new TemporalGlyphOptions(shape,
                (float)delta.f_82479_, (float)delta.f_82480_, (float)delta.f_82481_, scale, 0.0F,
                lifetime, -1, 0));
    }

    private static void follow(
            ServerLevel level, int shape, Entity target, float radius,
            float secondary, int lifetime, long phaseTick) {
        // Skips building the glyph when the level has no players at all.
        if (level.m_6907_().isEmpty()) return;
        // Anchored at 0.55 of the target's m_20206_ above its position. The entity id lets the
        // glyph track the entity, and the phase tick is narrowed to int.
        send(level, target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D),
                new TemporalGlyphOptions(shape, 0.0F, 0.0F, 0.0F,
                        radius, secondary, lifetime, target.m_19879_(), (int)phaseTick));
    }

    public static boolean hasViewer(ServerLevel level, Entity target) {
        for (ServerPlayer player : level.m_6907_()) {
            // Compares squared distance against 32², so no square root is taken.
            if (player.m_20280_(target) <= 32.0D * 32.0D) return true;
        }
        return false;
    }

    // Sends the glyph only to players within 32 blocks of its padded bounds.
    private static void send(
            ServerLevel level, Vec3 origin, TemporalGlyphOptions options) {
        // Padding is the larger of scale and |secondary|, so a wall's half-height or a negative
        // secondary value also widens the box.
        double pad = Math.max(options.scale(), Math.abs(options.secondary()));
        double minX = Math.min(origin.f_82479_, origin.f_82479_ + options.dx()) - pad;
        double minY = Math.min(origin.f_82480_, origin.f_82480_ + options.dy()) - pad;
        double minZ = Math.min(origin.f_82481_, origin.f_82481_ + options.dz()) - pad;
        double maxX = Math.max(origin.f_82479_, origin.f_82479_ + options.dx()) + pad;
        double maxY = Math.max(origin.f_82480_, origin.f_82480_ + options.dy()) + pad;
        double maxZ = Math.max(origin.f_82481_, origin.f_82481_ + options.dz()) + pad;
        for (ServerPlayer player : level.m_6907_()) {
            // Gives the per-axis distance from the player to the box, zero when the player is
            // within that axis range. For example, with box x 10–12, a player at x = 5 gives 5 and
            // one at x = 11 gives 0.
            double x = Math.max(Math.max(minX - player.m_20185_(), 0.0D), player.m_20185_() - maxX);
            double y = Math.max(Math.max(minY - player.m_20186_(), 0.0D), player.m_20186_() - maxY);
            double z = Math.max(Math.max(minZ - player.m_20189_(), 0.0D), player.m_20189_() - maxZ);
            if (x * x + y * y + z * z <= 32.0D * 32.0D) {
                // Sends the packet to this player only, at the glyph origin, with a count of 0.
                level.m_8624_(player, options, true, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                        0, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
    }
}
