/*
 * Records timed snapshots of players, and of living entities near them, for each dimension, and
 * lets callers fetch an older snapshot and move an entity back to it. Each server tick calls tick,
 * which samples players every 5 ticks and nearby non-player targets every 10 ticks. It then trims
 * snapshots and whole histories older than 200 ticks. getSnapshot picks the newest snapshot at or
 * before a requested age. canApply and apply restore position-dependent state and then notify the
 * time-stop, visual and sound code. All of this state lives in one static map keyed by dimension,
 * then by entity UUID.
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
 * Position, velocity, rotation and health history of players and living entities near them.
 * A history is dropped after 10 seconds without observation, and dead entities are never rewound.
 */
public final class TemporalHistoryManager {
    private static final int PLAYER_SAMPLE_INTERVAL = 5;
    private static final int TARGET_SAMPLE_INTERVAL = 10;
    private static final int RETENTION_TICKS = 10 * 20;

    private static final double TRACKING_RANGE = 64.0;
    private static final double TRACKING_RANGE_SQUARED = TRACKING_RANGE * TRACKING_RANGE;

    /**
     * Per-dimension map of per-entity histories. A dimension's entry is removed once it has no
     * histories, so an absent key simply means nothing is tracked there.
     */
    private static final Map<ResourceKey<Level>, Map<UUID, History>> HISTORIES = new HashMap<>();

    private TemporalHistoryManager() {
    }

    public static void tick(ServerLevel level) {
        sample(level, level.m_7654_().m_129921_(), level.m_6907_());
    }

    private static void sample(ServerLevel level, long now, Iterable<? extends Player> players) {
        // Ticks not divisible by 5 do nothing. On ticks divisible by 10, nearby targets are
        // gathered as well as players.
        if (now % PLAYER_SAMPLE_INTERVAL != 0L) return;
        boolean sampleNearbyTargets = now % TARGET_SAMPLE_INTERVAL == 0L;
        var histories = HISTORIES.computeIfAbsent(level.m_46472_(), ignored -> new HashMap<>());
        // Keyed by UUID so an entity near several players is recorded only once per sample.
        var observed = new HashMap<UUID, LivingEntity>();

        for (Player player : players) {
            if (!player.m_6084_() || player.m_5833_()) continue;
            observed.put(player.m_20148_(), player);
            if (sampleNearbyTargets) {
                Vec3 eye = player.m_146892_();
                // The box query is the player's box widened by 64 in every direction. The distance
                // check then trims that cube down to a sphere measured from the eye. Players are
                // excluded here because they enter through the outer loop.
                for (LivingEntity entity : level.m_6443_(
                        LivingEntity.class,
                        player.m_20191_().m_82400_(TRACKING_RANGE),
                        entity -> !(entity instanceof Player)
                                && !observed.containsKey(entity.m_20148_())
                                && entity.m_6084_()
                                && !entity.m_6095_().m_204039_(ModTags.TIME_REWIND_IMMUNE)
                                && distanceToBoxSqr(eye, entity.m_20191_()) <= TRACKING_RANGE_SQUARED)) {
                    observed.put(entity.m_20148_(), entity);
                }
            }
        }

        for (LivingEntity entity : observed.values()) {
            History history = histories.computeIfAbsent(entity.m_20148_(), ignored -> new History());
            history.snapshots.addLast(Snapshot.capture(level, entity, now));
            history.lastObservedTick = now;
            // Snapshots are appended in tick order, so trimming from the front removes exactly
            // those more than 200 ticks old.
            while (!history.snapshots.isEmpty() && now - history.snapshots.peekFirst().serverTick > RETENTION_TICKS) {
                history.snapshots.removeFirst();
            }
        }

        // Any entity not observed for over 200 ticks loses its whole history. This covers dead,
        // spectating, immune and out-of-range entities.
        histories.values().removeIf(history -> now - history.lastObservedTick > RETENTION_TICKS);
        if (histories.isEmpty()) HISTORIES.remove(level.m_46472_());
    }

    /**
     * Squared distance from a point to a box grown by 0.35 on each side, and zero inside it.
     * Example: eye x=0 with box x 10..11 gives dx = max(9.65, 0, -11.35) = 9.65.
     */
    private static double distanceToBoxSqr(Vec3 point, AABB box) {
        double eps = 0.35;
        double dx = Math.max(Math.max(box.f_82288_ - eps - point.f_82479_, 0.0), point.f_82479_ - box.f_82291_ - eps);
        double dy = Math.max(Math.max(box.f_82289_ - eps - point.f_82480_, 0.0), point.f_82480_ - box.f_82292_ - eps);
        double dz = Math.max(Math.max(box.f_82290_ - eps - point.f_82481_, 0.0), point.f_82481_ - box.f_82293_ - eps);
        return dx * dx + dy * dy + dz * dz;
    }

    @Nullable
    public static Snapshot getSnapshot(ServerLevel level, LivingEntity entity, int ticksAgo) {
        if (!entity.m_6084_() || entity.m_6095_().m_204039_(ModTags.TIME_REWIND_IMMUNE)) return null;
        var histories = HISTORIES.get(level.m_46472_());
        History history = histories == null ? null : histories.get(entity.m_20148_());
        if (history == null || history.snapshots.isEmpty()) return null;
        // ticksAgo below 1 is treated as 1.
        long targetTick = level.m_7654_().m_129921_() - Math.max(1, ticksAgo);
        Snapshot best = null;
        // Walks from oldest to newest and keeps the last snapshot not after the target. With
        // snapshots at 100, 105 and 110, now 112 and ticksAgo 5, the target is 107 and 105 is
        // returned. If every snapshot is newer than the target, the result is null.
        for (Snapshot snapshot : history.snapshots) {
            if (snapshot.serverTick > targetTick) break;
            best = snapshot;
        }
        return best;
    }

    public static boolean canApply(ServerLevel level, LivingEntity entity, Snapshot snapshot) {
        return entity.m_6084_()
                && !entity.m_6095_().m_204039_(ModTags.TIME_REWIND_IMMUNE)
                && snapshot.dimension.equals(level.m_46472_())
                && TemporalSafety.canOccupy(level, entity, snapshot.position);
    }

    /** Moves the entity back to the snapshot and restores its rotation, velocity and optionally health. */
    public static boolean apply(ServerLevel level, LivingEntity entity, Snapshot snapshot, boolean restoreHealth,
            AbstractSpell teleportSpell) {
        // Recorded before any change, so the visual effect can connect the old and new positions.
        Vec3 origin = entity.m_20182_();
        // When TemporalTeleport.handle returns true, apply returns false and leaves rotation,
        // velocity and health untouched.
        if (!canApply(level, entity, snapshot) || TemporalTeleport.handle(teleportSpell, entity, snapshot.position)) {
            return false;
        }
        // Server players get the snapshot angles through a call that also passes their current
        // coordinates. Other entities have yaw and pitch set directly.
        if (entity instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(), snapshot.yRot,
                    snapshot.xRot);
        } else {
            entity.m_146922_(snapshot.yRot);
            entity.m_146926_(snapshot.xRot);
        }
        entity.m_20256_(snapshot.velocity);
        entity.f_19789_ = 0.0F;
        entity.f_19864_ = true;
        if (restoreHealth) {
            // Restored health is held between 1 and current max health. A snapshot health of 0.5
            // gives 1, and 30 with a max of 20 gives 20.
            entity.m_21153_(Math.max(1.0F, Math.min(entity.m_21233_(), snapshot.health)));
        }
        TimeStopManager.onTemporalRelocation(level, entity, entity.m_20182_(), snapshot.velocity);
        TemporalVisuals.rewind(level, origin, entity.m_20182_());
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), ModSounds.TIME_REWIND.get(),
                SoundSource.PLAYERS, 0.85F, 1.0F);
        return true;
    }

    /**
     * Drops one entity's history, then the dimension entry if that left it empty.
     */
    public static void remove(ServerLevel level, UUID entityId) {
        var histories = HISTORIES.get(level.m_46472_());
        if (histories != null) {
            histories.remove(entityId);
            if (histories.isEmpty()) HISTORIES.remove(level.m_46472_());
        }
    }

    public static void clearLevel(ServerLevel level) {
        HISTORIES.remove(level.m_46472_());
    }

    public static void clearAll() {
        HISTORIES.clear();
    }

    public record Snapshot(
            ResourceKey<Level> dimension,
            Vec3 position,
            Vec3 velocity,
            float yRot,
            float xRot,
            float health,
            long serverTick
    ) {
        /**
         * Captures dimension, position, velocity, yaw, pitch, current health and the given server
         * tick.
         */
        private static Snapshot capture(ServerLevel level, LivingEntity entity, long tick) {
            return new Snapshot(level.m_46472_(), entity.m_20182_(), entity.m_20184_(), entity.m_146908_(),
                    entity.m_146909_(), entity.m_21223_(), tick);
        }
    }

    /**
     * The deque is ordered oldest first. lastObservedTick is the last sample tick that saw the
     * entity and drives whole-history expiry.
     */
    private static final class History {
        private final Deque<Snapshot> snapshots = new ArrayDeque<>();
        private long lastObservedTick;
    }
}
