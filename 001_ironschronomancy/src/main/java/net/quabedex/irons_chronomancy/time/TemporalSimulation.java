package net.quabedex.irons_chronomancy.time;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.registry.ModTags;

/** Reconciles vanilla simulation with local time dilation and lock. */
public final class TemporalSimulation {
    private static final ThreadLocal<Integer> RELOCATION =
            ThreadLocal.withInitial(() -> 0);
    private static final ThreadLocal<LivingEntity> NATIVE_TRAVEL = new ThreadLocal<>();
    private static final ThreadLocal<Entity> CLIENT_REPORTED_MOVEMENT = new ThreadLocal<>();
    private static final ThreadLocal<Set<Entity>> TICKING =
            ThreadLocal.withInitial(HashSet::new);
    private static final Map<Level, List<TimeStopManager.TemporalWall>> CLIENT_WALLS =
            new WeakHashMap<>();

    private TemporalSimulation() {}

    public static boolean frozen(Entity entity) {
        if (!entity.m_9236_().f_46443_) return TimeStopManager.isFrozen(entity);
        if (entity instanceof TemporalEntityState state && state.chrono$frozen()) return true;
        // On the client a passenger also counts as frozen when its root vehicle is.
        return entity.m_20201_() != entity
                && entity.m_20201_() instanceof TemporalEntityState root && root.chrono$frozen();
    }

    public static boolean locked(Entity entity) {
        Entity root = entity.m_20201_();
        // A lock on the root or on any of its passengers stops the whole graph.
        if (ownLock(root)) return true;
        for (Entity passenger : root.m_146897_()) if (ownLock(passenger)) return true;
        return false;
    }

    private static boolean ownLock(Entity entity) {
        return entity.m_9236_().f_46443_
                ? entity instanceof TemporalEntityState state && state.chrono$locked()
                : entity instanceof LivingEntity living && TemporalModifierManager.isMovementLocked(living);
    }

    public static boolean stopped(Entity entity) {
        return frozen(entity) || locked(entity);
    }

    /** Skips the ordinary tick of frozen non-player entities. */
    public static boolean pauseOuterTick(Entity entity) {
        if (entity instanceof Player || !frozen(entity)) return false;
        entity.m_146867_();
        return true;
    }

    /**
     * Whether the entity's whole mount graph, its root and all passengers, may be frozen by the
     * caster.
     */
    public static boolean canFreezeGraph(Entity entity, UUID caster, boolean affectPlayers) {
        Entity root = entity.m_20201_();
        if (!graphMemberEligible(root, caster, affectPlayers)) return false;
        // Graphs with more than 64 passengers are refused.
        int passengers = 0;
        for (Entity passenger : root.m_146897_()) {
            if (++passengers > 64
                    || !graphMemberEligible(passenger, caster, affectPlayers)) {
                return false;
            }
        }
        return true;
    }

    private static boolean graphMemberEligible(
            Entity entity, UUID caster, boolean affectPlayers) {
        if (entity.m_20148_().equals(caster)
                || entity.m_6095_().m_204039_(ModTags.TIME_STOP_IMMUNE)) {
            return false;
        }
        if (entity instanceof LivingEntity living && (!living.m_6084_() || living.m_5803_())) {
            return false;
        }
        if (entity instanceof Player player) {
            return affectPlayers && !player.m_5833_()
                    && entity.m_9236_() instanceof ServerLevel level
                    && TemporalSafety.allowsHostileControl(level, caster, entity);
        }
        return !entity.m_213877_();
    }

    /** True for the caster itself, allied entities, or entities the caster owns. */
    public static boolean allied(Entity caster, Entity target) {
        return caster == target || caster.m_7307_(target) || target.m_7307_(caster)
                || (target instanceof OwnableEntity owned
                        && caster.m_20148_().equals(owned.m_21805_()));
    }

    /**
     * Marks entities that are currently ticking on this thread.
     */
    public static void beginEntityTick(Entity entity) {
        TICKING.get().add(entity);
    }

    public static void endEntityTick(Entity entity) {
        TICKING.get().remove(entity);
        if (NATIVE_TRAVEL.get() == entity) NATIVE_TRAVEL.remove();
    }

    public static void beginNativeTravel(LivingEntity entity) {
        NATIVE_TRAVEL.set(entity);
    }

    public static void endNativeTravel(LivingEntity entity) {
        if (NATIVE_TRAVEL.get() == entity) NATIVE_TRAVEL.remove();
    }

    public static Vec3 movement(Entity entity, Vec3 requested) {
        // Relocations pass through unchanged.
        if (RELOCATION.get() > 0) return requested;
        // Stopped entities do not move.
        if (stopped(entity)) return Vec3.f_82478_;
        Vec3 movement = requested;
        // Living entities are slowed by their dilation factor, except for movement reported by
        // the client.
        if (entity instanceof LivingEntity living
                && CLIENT_REPORTED_MOVEMENT.get() != entity
                && (!entity.m_9236_().f_46443_ || entity.m_6109_())) {
            double factor = entity.m_9236_().f_46443_
                    ? ((TemporalEntityState) entity).chrono$factor()
                    : TemporalModifierManager.movementFactor(living);
            if (factor < 1.0) movement = movement.m_82490_(factor);
        }
        // The movement is then clipped against temporal walls.
        return TimeStopManager.clipWallMovement(entity, movement, true);
    }

    /**
     * Runs a client-reported move; the movement hook does not scale it by dilation.
     */
    public static void acceptClientMovement(Entity entity, Runnable move) {
        Entity previous = CLIENT_REPORTED_MOVEMENT.get();
        CLIENT_REPORTED_MOVEMENT.set(entity);
        try {
            move.run();
        } finally {
            if (previous == null) CLIENT_REPORTED_MOVEMENT.remove();
            else CLIENT_REPORTED_MOVEMENT.set(previous);
        }
    }

    /**
     * Divides grounded movement input by the dilation factor.
     */
    public static float canonicalGroundInput(LivingEntity entity, float input) {
        if (!entity.m_20096_()) return input;
        double factor = entity.m_9236_().f_46443_
                ? ((TemporalEntityState) entity).chrono$factor()
                : TemporalModifierManager.movementFactor(entity);
        return factor > 0.0 && factor < 1.0
                ? (float) (input / factor) : input;
    }

    public static Vec3 directPosition(Entity entity, Vec3 requested, boolean travel) {
        if (RELOCATION.get() > 0) return requested;
        if (travel || entity.m_20159_() || (!(entity instanceof LivingEntity)
                && !entity.m_20160_())) {
            return requested;
        }
        // Only the entity registered under this UUID is adjusted.
        if (entity.m_9236_() instanceof ServerLevel level
                && level.m_8791_(entity.m_20148_()) != entity) {
            return requested;
        }
        // Stopped entities stay where they are.
        if (stopped(entity)) return entity.m_20182_();
        Vec3 movement = requested.m_82546_(entity.m_20182_());
        // Position changes made during the entity's own tick are slowed by dilation.
        if (entity instanceof LivingEntity living
                && TICKING.get().contains(entity)
                && (!entity.m_9236_().f_46443_ || entity.m_6109_())) {
            double factor = entity.m_9236_().f_46443_
                    ? ((TemporalEntityState) entity).chrono$factor()
                    : TemporalModifierManager.movementFactor(living);
            if (factor < 1.0) {
                movement = movement.m_82490_(factor);
            }
        }
        return entity.m_20182_().m_82549_(
                TimeStopManager.clipWallMovement(entity, movement, true));
    }

    public static void authorizedTeleport(Entity entity, Runnable relocation) {
        if (RELOCATION.get() > 0) {
            relocation.run();
            return;
        }
        Vec3 original = entity.m_20182_();
        relocate(relocation);
        if (entity.m_20182_().m_82557_(original) <= 1.0E-12) return;
        TemporalModifierManager.onTemporalRelocation(entity);
        // A frozen entity that has been moved is released from its freeze.
        if (entity.m_9236_() instanceof ServerLevel level
                && TimeStopManager.hasFreezeRecord(entity)) {
            TimeStopManager.releaseEntity(level, entity);
        }
    }

    /** Runs the action with the movement hooks bypassed. */
    public static void relocate(Runnable relocation) {
        RELOCATION.set(RELOCATION.get() + 1);
        try {
            relocation.run();
        } finally {
            RELOCATION.set(RELOCATION.get() - 1);
        }
    }

    /**
     * Temporal walls known to the client for the given level.
     */
    public static List<TimeStopManager.TemporalWall> clientWalls(Level level) {
        return CLIENT_WALLS.getOrDefault(level, List.of());
    }

    public static void clientWalls(Level level, List<TimeStopManager.TemporalWall> walls) {
        CLIENT_WALLS.put(level, List.copyOf(walls));
    }
}
