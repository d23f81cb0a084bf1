/*
 * Keeps a rolling, per-dimension and per-entity buffer of recent snapshots (position, velocity,
 * rotation, health) so rewind effects can find where an entity was some ticks ago and return it
 * there. tick drives sampling, which appends to each observed entity's History, trims old
 * snapshots and drops histories that have gone unseen too long. getSnapshot picks the newest
 * snapshot at or before a target tick, canApply checks it is still usable, and apply restores the
 * entity's state from it. All state lives in one static map, which remove, clearLevel and clearAll
 * discard in part or whole.
 */
package net.quabedex.irons_chronomancy.time;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.registry.ModTags;

/**
 * Serverside recency history used by rewind effects.
 *
 * <p>Players are sampled every {@value #PLAYER_SAMPLE_INTERVAL} ticks; living non-player entities
 * near a player are sampled every {@value #TARGET_SAMPLE_INTERVAL} ticks. Snapshots older than
 * {@value #RETENTION_TICKS} ticks are discarded, as are histories of entities that have not been
 * observed for that long.
 */
public final class TemporalHistoryManager {
    private static final int PLAYER_SAMPLE_INTERVAL = 5;
    private static final int TARGET_SAMPLE_INTERVAL = 10;
    /**
     * With players sampled every 5 ticks this keeps up to 41 snapshots per player (ages 0, 5, …,
     * 200); targets sampled every 10 ticks keep up to 21.
     */
    private static final int RETENTION_TICKS = 200;
    private static final double TRACKING_RANGE = 64.0D;
    /**
     * Squared so it compares directly with distanceToBoxSqr without a square root: 4096.
     */
    private static final double TRACKING_RANGE_SQUARED = TRACKING_RANGE * TRACKING_RANGE;

    /**
     * Outer key is the dimension, inner key the entity UUID; an inner map that becomes empty is
     * removed from the outer one.
     */
    private static final Map<ResourceKey<Level>, Map<UUID, History>> HISTORIES = new HashMap<>();

    private TemporalHistoryManager() {}

    public static void tick(ServerLevel level) {
        // Uses the server-wide tick count, so every dimension samples on the same ticks.
        sample(level, level.getServer().getTickCount(), level.players());
    }

    private static void sample(ServerLevel level, long now, Iterable<? extends Player> players) {
        if (now % PLAYER_SAMPLE_INTERVAL != 0L) {
            return;
        }
        // Because 10 is a multiple of 5, tick 15 samples only players while tick 20 also samples
        // nearby targets.
        final boolean sampleNearbyTargets = now % TARGET_SAMPLE_INTERVAL == 0L;

        Map<UUID, History> histories = HISTORIES.computeIfAbsent(level.dimension(),
                ignored -> new HashMap<>());
        // Collects each entity once, even when it is near several players; the containsKey check
        // in the filter skips entities already gathered.
        Map<UUID, LivingEntity> observed = new HashMap<>();
        for (Player player : players) {
            if (!player.isAlive() || player.isSpectator()) {
                continue;
            }

            observed.put(player.getUUID(), player);
            if (!sampleNearbyTargets) {
                continue;
            }

            Vec3 eye = player.getEyePosition();
            // The inflated bounding box is only a coarse query; the filter then measures from the
            // player's eye to each candidate's box.
            for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(TRACKING_RANGE),
                    candidate -> !(candidate instanceof Player)
                            && !observed.containsKey(candidate.getUUID())
                            && candidate.isAlive()
                            && !candidate.getType().is(ModTags.TIME_REWIND_IMMUNE)
                            // Measure to the entity's bounding box surface, not only its center.
                            && distanceToBoxSqr(eye, candidate.getBoundingBox())
                                    <= TRACKING_RANGE_SQUARED)) {
                observed.put(living.getUUID(), living);
            }
        }

        // Each observed entity gets exactly one new snapshot. Trimming keeps snapshots aged 200
        // ticks or less, so the one just added (age 0) always remains.
        for (LivingEntity living : observed.values()) {
            History history = histories.computeIfAbsent(living.getUUID(), ignored -> new History());
            history.snapshots.addLast(Snapshot.capture(level, living, now));
            history.lastObservedTick = now;
            while (!history.snapshots.isEmpty()
                    && now - history.snapshots.peekFirst().serverTick > RETENTION_TICKS) {
                history.snapshots.removeFirst();
            }
        }

        // Entities that were not observed this tick keep their older snapshots untrimmed until the
        // whole history expires here.
        histories.values().removeIf(history -> now - history.lastObservedTick > RETENTION_TICKS);
        if (histories.isEmpty()) {
            HISTORIES.remove(level.dimension());
        }
    }

    /**
     * Per axis, measures how far the point lies outside the box grown by 0.35 on each side, or 0
     * inside it. Example: minX 10, maxX 11, eye x 5 gives dx = 10 - 0.35 - 5 = 4.65.
     */
    private static double distanceToBoxSqr(Vec3 point, AABB box) {
        // Squared distance from the point to the box, expanded by a small contact margin.
        double dx = Math.max(Math.max(box.minX - 0.35D - point.x, 0.0D),
                point.x - box.maxX - 0.35D);
        double dy = Math.max(Math.max(box.minY - 0.35D - point.y, 0.0D),
                point.y - box.maxY - 0.35D);
        double dz = Math.max(Math.max(box.minZ - 0.35D - point.z, 0.0D),
                point.z - box.maxZ - 0.35D);
        return dx * dx + dy * dy + dz * dz;
    }

    @Nullable
    public static Snapshot getSnapshot(ServerLevel level, LivingEntity entity, int ticksAgo) {
        if (!entity.isAlive() || entity.getType().is(ModTags.TIME_REWIND_IMMUNE)) {
            return null;
        }

        Map<UUID, History> histories = HISTORIES.get(level.dimension());
        History history = histories == null ? null : histories.get(entity.getUUID());
        if (history == null || history.snapshots.isEmpty()) {
            return null;
        }

        // A ticksAgo of 0 or less is treated as 1. Example: now 100, ticksAgo 12 gives target 88;
        // with snapshots at 80, 85 and 90 the result is 85.
        long targetTick = level.getServer().getTickCount() - Math.max(1, ticksAgo);
        Snapshot best = null;
        // Relies on the deque being in ascending tick order. Returns null when every snapshot is
        // newer than the target.
        for (Snapshot snapshot : history.snapshots) {
            if (snapshot.serverTick <= targetTick) {
                best = snapshot;
            } else {
                break;
            }
        }
        return best;
    }

    public static boolean canApply(ServerLevel level, LivingEntity entity, Snapshot snapshot) {
        // Requires the entity to be alive and not immune, the snapshot to be from this level's
        // dimension, and TemporalSafety to accept the saved position.
        return entity.isAlive()
                && !entity.getType().is(ModTags.TIME_REWIND_IMMUNE)
                && snapshot.dimension.equals(level.dimension())
                && TemporalSafety.canOccupy(level, entity, snapshot.position);
    }

    public static boolean apply(ServerLevel level, LivingEntity entity, Snapshot snapshot,
            boolean restoreHealth, AbstractSpell teleportSpell) {
        // Captured before anything moves, so the rewind visual spans from the old position to the
        // new one.
        Vec3 origin = entity.position();
        // apply stops and returns false when the checks fail or when TemporalTeleport.handle
        // returns true.
        if (!canApply(level, entity, snapshot)
                || TemporalTeleport.handle(teleportSpell, entity, snapshot.position)) {
            return false;
        }

        if (entity instanceof ServerPlayer player) {
            // A player's rotation is sent through a connection teleport at its current
            // coordinates; other entities have their rotation set directly.
            player.connection.teleport(player.getX(), player.getY(), player.getZ(),
                    snapshot.yRot, snapshot.xRot);
        } else {
            entity.setYRot(snapshot.yRot);
            entity.setXRot(snapshot.xRot);
        }
        entity.setDeltaMovement(snapshot.velocity);
        // Clears accumulated fall distance and marks the entity hurt so its new velocity is sent
        // to clients.
        entity.fallDistance = 0.0F;
        entity.hurtMarked = true;
        if (restoreHealth) {
            // Clamped to between 1 and max health. Example: saved 0.5 becomes 1; saved 30 with max
            // 20 becomes 20.
            entity.setHealth(Math.max(1.0F, Math.min(entity.getMaxHealth(), snapshot.health)));
        }

        TimeStopManager.onTemporalRelocation(level, entity, entity.position(), snapshot.velocity);
        TemporalVisuals.rewind(level, origin, entity.position());
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                ModSounds.TIME_REWIND.get(), SoundSource.PLAYERS, 0.85F, 1.0F);
        return true;
    }

    public static void remove(ServerLevel level, UUID entityId) {
        // Removes the dimension's map once it is empty, as sample does.
        Map<UUID, History> histories = HISTORIES.get(level.dimension());
        if (histories != null) {
            histories.remove(entityId);
            if (histories.isEmpty()) {
                HISTORIES.remove(level.dimension());
            }
        }
    }

    public static void clearLevel(ServerLevel level) {
        HISTORIES.remove(level.dimension());
    }

    public static void clearAll() {
        HISTORIES.clear();
    }

    /**
     * Immutable record of one sample; serverTick orders it within a History.
     */
    public record Snapshot(ResourceKey<Level> dimension, Vec3 position, Vec3 velocity,
            float yRot, float xRot, float health, long serverTick) {
        private static Snapshot capture(ServerLevel level, LivingEntity entity, long tick) {
            return new Snapshot(level.dimension(), entity.position(), entity.getDeltaMovement(),
                    entity.getYRot(), entity.getXRot(), entity.getHealth(), tick);
        }
    }

    private static final class History {
        /**
         * Snapshots are appended in tick order, oldest at the head; lastObservedTick decides when
         * the whole history expires.
         */
        private final Deque<Snapshot> snapshots = new ArrayDeque<>();
        private long lastObservedTick;
    }
}
