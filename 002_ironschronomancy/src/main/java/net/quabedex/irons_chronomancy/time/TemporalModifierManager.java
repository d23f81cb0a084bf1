/*
 * Tracks time effects per dimension on the server. These are timed speed factors on living
 * entities, spherical dilation zones that slow living entities and projectiles, and a two-phase
 * borrowed-time effect: a boost followed by a payback phase that holds the entity in place.
 * tickStart expires sources, turns each finished source that has a follow-up into that follow-up,
 * drops stale zones, then reconciles attribute modifiers and projectile records; tickEnd re-pins
 * held entities and scales each tracked projectile's movement. Borrowed state survives dimension
 * changes through a pending map and survives logout or unload through persistent NBT.
 */
package net.quabedex.irons_chronomancy.time;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.IronsChronomancy;
import net.quabedex.irons_chronomancy.network.TemporalSimulationNetwork;
import net.quabedex.irons_chronomancy.registry.ModAttributes;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.registry.ModTags;

public final class TemporalModifierManager {
    /**
     * Fixed per-attribute UUIDs; they are embedded in the modifier id "temporal/<uuid>", so
     * addModifier and removeModifier address the same modifier on each attribute.
     */
    private static final UUID MOVEMENT_MODIFIER = UUID.fromString("f89475cf-d474-48e4-956f-982e92098573");
    private static final UUID ATTACK_MODIFIER = UUID.fromString("b5ec8c68-f5a9-42b7-b359-f8e93d3daf96");
    private static final UUID CAST_MODIFIER = UUID.fromString("e4c1a440-34d8-4aac-885c-6134c195b884");
    private static final UUID MANA_MODIFIER = UUID.fromString("ac0973b7-c7ee-47ed-8145-9a785246a4ba");
    private static final UUID MINING_MODIFIER = UUID.fromString("21a67203-e60b-4abe-b435-770df39a8f80");
    /**
     * Persistent-data compound holding the payback factor and ticks, so payback can resume after
     * logout or reload; its presence alone makes hasBorrowed return true.
     */
    private static final String BORROWED_RECOVERY_KEY = "irons_chronomancy:borrowed_time_payback";
    private static final String BORROWED_FACTOR = "Factor";
    private static final String BORROWED_TICKS = "Ticks";

    /**
     * Shared static state keyed by dimension, created lazily by state() and dropped by prune or
     * clearLevel.
     */
    private static final Map<ResourceKey<Level>, LevelState> LEVELS = new HashMap<>();
    /**
     * createDilatedZone evicts a caster's oldest zones so that, after the new one is added, the
     * caster owns at most this many.
     */
    public static final int MAX_DILATED_ZONES_PER_CASTER = 2;
    /**
     * Once this many zones exist in a dimension, the oldest by insertion order are evicted before
     * a new zone is added.
     */
    public static final int MAX_DILATED_ZONES_PER_LEVEL = 64;
    /**
     * Borrowed sources lifted out of one dimension during a player's dimension change, keyed by
     * player UUID, until attachBorrowedAfterDimensionChange picks them up.
     */
    private static final Map<UUID, BorrowedTransfer> PENDING_BORROWED = new HashMap<>();

    private TemporalModifierManager() {
    }

    /**
     * The key comes from kind plus target, so reapplying the same kind replaces the earlier entry
     * (new factor and expiry), while different kinds stack multiplicatively in reconcileLiving.
     * Reconciling right away makes the modifiers take effect this tick rather than at the next
     * tickStart.
     */
    public static void applyTimed(ServerLevel level, LivingEntity target, String kind, double factor,
                                  int durationTicks, boolean slowFall) {
        UUID id = stableId(kind, target.getUUID());
        // A zero or negative duration still lasts one tick; tickStart removes the source once the
        // tick count reaches expiresAt.
        long expiresAt = level.getServer().getTickCount() + Math.max(1, durationTicks);
        state(level).timed.put(id, new TimedSource(
                id,
                target.getUUID(),
                factor,
                expiresAt,
                slowFall,
                null,
                0,
                1.0
        ));
        reconcileLiving(level, state(level));
    }

    /**
     * Counts an active boost or payback in the entity's current dimension, a pending dimension
     * transfer, or a saved recovery tag, so a second borrow is refused in each of those states.
     * Client-side entities report false.
     */
    public static boolean hasBorrowed(LivingEntity target) {
        if (target.level() instanceof ServerLevel level) {
            LevelState state = LEVELS.get(level.dimension());
            return (state != null && findBorrowedSource(state, target.getUUID()) != null)
                    || PENDING_BORROWED.containsKey(target.getUUID())
                    || target.getPersistentData().contains(BORROWED_RECOVERY_KEY, net.minecraft.nbt.Tag.TAG_COMPOUND);
        }
        return false;
    }

    public static boolean applyBorrowed(ServerLevel level, LivingEntity target, double boostFactor,
                                        int boostTicks, double paybackFactor, int paybackTicks) {
        // Fetching state before the check can create an empty LevelState; prune drops it later
        // once the dimension has nothing tracked.
        LevelState state = state(level);
        if (hasBorrowed(target)) {
            return false;
        }
        UUID id = stableId("borrowed_time", target.getUUID());
        long expiresAt = level.getServer().getTickCount() + Math.max(1, boostTicks);
        // Registers the boost phase; at expiry tickStart creates a "borrowed_payback" source from
        // nextKind, nextDurationTicks and nextFactor. The payback factor used there is the
        // trailing 1.0, so the payback slows nothing through attributes and acts through the
        // movement lock.
        state.timed.put(id, new TimedSource(
                id,
                target.getUUID(),
                boostFactor,
                expiresAt,
                false,
                "borrowed_payback",
                Math.max(1, paybackTicks),
                1.0
        ));
        reconcileLiving(level, state);
        // Writes the recovery tag immediately, so a logout before the next tick still leaves
        // payback to resume.
        updateBorrowedState(level, state);
        return true;
    }

    /**
     * Removes the player's boost or payback source from the old dimension and captures its
     * remaining time and follow-up. The player's applied modifiers and lock entry are left for the
     * next reconcile and updateBorrowedState in that dimension to clear.
     */
    public static void detachBorrowedForDimension(ServerLevel level, ServerPlayer player) {
        LevelState state = LEVELS.get(level.dimension());
        if (state == null) {
            return;
        }
        TimedSource source = findBorrowedSource(state, player.getUUID());
        if (source == null) {
            return;
        }
        state.timed.remove(source.id);
        // Remaining ticks are stored rather than an absolute expiry, so the phase resumes with the
        // same time left when reattached.
        PENDING_BORROWED.put(player.getUUID(), BorrowedTransfer.capture(source, level.getServer().getTickCount()));
    }

    public static void attachBorrowedAfterDimensionChange(ServerLevel level, ServerPlayer player) {
        BorrowedTransfer transfer = PENDING_BORROWED.remove(player.getUUID());
        if (transfer == null) {
            return;
        }
        // The new expiry is counted from the current tick count; the source id depends on whether
        // the captured source still had a payback phase to follow.
        TimedSource source = transfer.restore(player.getUUID(), level.getServer().getTickCount());
        state(level).timed.put(source.id, source);
        reconcileLiving(level, state(level));
        updateBorrowedState(level, state(level));
    }

    /**
     * Saves the borrowed state of the player's current dimension into the recovery tag. During the
     * boost phase the tag holds the full payback duration, so the unspent boost is lost but the
     * whole payback is still owed.
     */
    public static void persistBorrowedPaybackOnLogout(ServerPlayer player) {
        if (player.level() instanceof ServerLevel level) {
            LevelState state = LEVELS.get(level.dimension());
            TimedSource source = state == null ? null : findBorrowedSource(state, player.getUUID());
            if (source == null) {
                return;
            }
            writeBorrowedRecovery(player, source, level.getServer().getTickCount());
        }
    }

    public static void resumeBorrowedPaybackOnLogin(ServerPlayer player) {
        resumeSavedBorrowedPayback(player);
    }

    /**
     * Turns a saved recovery tag into a live payback source. The tag is removed before validation,
     * so a malformed or out-of-range tag is discarded rather than retried on every join. The
     * entity must be in a ServerLevel; the cast throws otherwise.
     */
    private static void resumeSavedBorrowedPayback(LivingEntity entity) {
        var persistent = entity.getPersistentData();
        if (!persistent.contains(BORROWED_RECOVERY_KEY, net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            return;
        }
        var tag = persistent.getCompound(BORROWED_RECOVERY_KEY);
        persistent.remove(BORROWED_RECOVERY_KEY);
        double factor = tag.getDouble(BORROWED_FACTOR);
        int ticks = tag.getInt(BORROWED_TICKS);
        // These bounds match the clamps in writeBorrowedRecovery, so any tag this class writes
        // passes. Tags outside them, or with a non-finite factor, are ignored.
        if (!Double.isFinite(factor) || factor < 0.1 || factor > 1.0 || ticks < 1 || ticks > 1200) {
            return;
        }
        ServerLevel level = (ServerLevel) entity.level();
        UUID id = stableId("borrowed_payback", entity.getUUID());
        // The payback source has no follow-up phase, which makes isMovementLocked true and lets
        // updateBorrowedState create a lock for it.
        TimedSource source = new TimedSource(
                id,
                entity.getUUID(),
                1.0,
                level.getServer().getTickCount() + ticks,
                false,
                null,
                0,
                1.0
        );
        state(level).timed.put(id, source);
        // Rewrites the tag straight away with the remaining ticks, so another logout before the
        // next tick keeps the payback.
        writeBorrowedRecovery(entity, source, level.getServer().getTickCount());
        reconcileLiving(level, state(level));
        updateBorrowedState(level, state(level));
    }

    /**
     * Drops both ways borrowed state outlives a dimension's LevelState: the saved tag and a
     * pending transfer. Live sources in a LevelState are untouched.
     */
    public static void clearBorrowedPersistence(Entity entity) {
        entity.getPersistentData().remove(BORROWED_RECOVERY_KEY);
        PENDING_BORROWED.remove(entity.getUUID());
    }

    /**
     * The zone is centered on the caster's position at cast time and does not follow the caster
     * afterwards; tickStart removes it when it expires or when the caster is no longer valid.
     * Returns the random zone id, which also appears in activeDilatedSources.
     */
    public static UUID createDilatedZone(ServerLevel level, LivingEntity caster, double radius,
                                         int durationTicks, double livingFactor, double projectileFactor) {
        UUID id = UUID.randomUUID();
        long expiresAt = level.getServer().getTickCount() + Math.max(1, durationTicks);
        LevelState state = state(level);
        // Because zones is a LinkedHashMap, this list is in creation order, oldest first.
        List<DilatedZone> owned = state.zones.values().stream()
                .filter(zone -> zone.casterId.equals(caster.getUUID())).toList();
        // Removes owned.size() - 1 zones when MAX is 2; with two existing zones, index 0 (the
        // older) goes, and adding the new one leaves the caster with two.
        for (int i = 0; i <= owned.size() - MAX_DILATED_ZONES_PER_CASTER; i++) {
            state.zones.remove(owned.get(i).id);
        }
        // Evicts the first key in insertion order, which is the oldest zone in the dimension,
        // until there is room for one more.
        while (state.zones.size() >= MAX_DILATED_ZONES_PER_LEVEL) {
            state.zones.remove(state.zones.keySet().iterator().next());
        }
        // The radius is stored squared so the containment checks can compare against distanceToSqr
        // without a square root.
        state.zones.put(id, new DilatedZone(
                id,
                caster.getUUID(),
                caster.position(),
                radius * radius,
                expiresAt,
                livingFactor,
                projectileFactor
        ));
        level.playSound(null, caster.getX(), caster.getY(), caster.getZ(), ModSounds.TIME_ZONE.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 0.82F);
        TemporalVisuals.dilatedBoundary(level, caster.position(), radius,
                level.getServer().getTickCount(), Math.max(1, durationTicks));
        TemporalVisuals.dilationPulse(level, caster.position(), radius);
        // Reconciling here slows entities and projectiles already inside the zone this tick.
        // beginProjectileTicks records tick-start positions for newly tracked projectiles so that
        // tickEnd can scale their movement.
        reconcileLiving(level, state);
        reconcileProjectiles(level, state);
        beginProjectileTicks(level, state);
        return id;
    }

    /**
     * Runs once per server tick before entities move. Order matters: sources must expire and
     * transition before reconcileLiving reads them, locks are created after payback sources
     * appear, and projectile records are rebuilt against the surviving zones before each one
     * records its tick start.
     */
    public static void tickStart(ServerLevel level) {
        LevelState state = LEVELS.get(level.dimension());
        if (state == null) {
            return;
        }
        long now = level.getServer().getTickCount();
        // Follow-up sources are gathered in a separate list and added after the loop. This avoids
        // changing the map during iteration and keeps a new payback from being checked for expiry
        // in the same pass.
        List<TimedSource> transitions = new ArrayList<>();
        Iterator<TimedSource> timedIterator = state.timed.values().iterator();
        while (timedIterator.hasNext()) {
            TimedSource source = timedIterator.next();
            if (now >= source.expiresAtTick) {
                timedIterator.remove();
                if (source.nextKind != null) {
                    // Example: a boost expiring at tick 1000 with nextDurationTicks 100 yields a
                    // source keyed by its nextKind that expires at tick 1100. slowFall is set only
                    // when the follow-up factor slows the target.
                    transitions.add(new TimedSource(
                            stableId(source.nextKind, source.targetId),
                            source.targetId,
                            source.nextFactor,
                            now + source.nextDurationTicks,
                            source.nextFactor < 1.0,
                            null,
                            0,
                            1.0
                    ));
                }
            }
        }
        for (TimedSource transition : transitions) {
            state.timed.put(transition.id, transition);
        }
        // A zone also ends early when its caster is missing from this dimension, dead, removed or
        // a spectator.
        state.zones.values().removeIf(zone -> now >= zone.expiresAtTick
                || !isCasterValid(level, zone.casterId));
        reconcileLiving(level, state);
        updateBorrowedState(level, state);
        reconcileProjectiles(level, state);
        beginProjectileTicks(level, state);
        // Particle effects are throttled to every tenth server tick.
        if (now % 10L == 0L) {
            emitZoneParticles(level, state, now);
            emitTimedAuras(level, state, now);
        }
        prune(level.dimension(), state);
    }

    /**
     * Runs after entities have moved this tick. Held entities are pulled back to their anchor,
     * then each tracked projectile's actual movement is scaled down by its factor.
     */
    public static void tickEnd(ServerLevel level) {
        LevelState state = LEVELS.get(level.dimension());
        if (state != null) {
            pinBorrowedLocks(level, state);
            finishProjectileTicks(level, state);
        }
    }

    /**
     * Thins downward speed only for entities whose applied factor slows them and whose effect
     * asked for slow fall, and only while falling faster than 0.02 per tick. Example: factor 0.5
     * turns a vertical velocity of -0.8 into -0.4 on this call; factors are held within 0.15..0.85
     * here.
     */
    public static void applyFallingDilation(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        LevelState state = LEVELS.get(level.dimension());
        AppliedLiving applied = state == null ? null : state.appliedLiving.get(entity.getUUID());
        if (applied == null || applied.factor >= 1.0 || !applied.slowFall
                || entity.getDeltaMovement().y >= -0.02) {
            return;
        }
        Vec3 velocity = entity.getDeltaMovement();
        double fallFactor = Math.max(0.15, Math.min(0.85, applied.factor));
        entity.setDeltaMovement(velocity.x, velocity.y * fallFactor, velocity.z);
        // Marks the entity so the changed velocity is sent to clients.
        entity.hurtMarked = true;
    }

    /**
     * Returns the mining attribute's current value, which the temporal modifier multiplies by the
     * applied factor; 1.0 when the entity lacks the attribute.
     */
    public static float miningFactor(LivingEntity entity) {
        AttributeInstance instance = entity.getAttribute(ModAttributes.TEMPORAL_MINING_SPEED);
        return instance == null ? 1.0F : (float) instance.getValue();
    }

    /**
     * For a tracked projectile this is the undilated velocity saved in its record, because the
     * live delta movement may already be scaled. Other projectiles fall back to the recovery
     * helper.
     */
    public static Vec3 canonicalProjectileVelocity(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return entity.getDeltaMovement();
        }
        LevelState state = LEVELS.get(level.dimension());
        ProjectileRecord record = state == null ? null : state.projectiles.get(entity.getUUID());
        return record == null
                ? TemporalProjectileRecovery.canonicalVelocity(entity)
                : record.resumeVelocity;
    }

    /**
     * The distance a tracked projectile may cover this tick: its undilated velocity times the
     * factor clamped to 0..1. Example: speed 3 with factor 0.25 gives a budget of 0.75.
     */
    public static Vec3 projectileTravelBudget(Entity entity) {
        Vec3 canonical = canonicalProjectileVelocity(entity);
        if (!(entity.level() instanceof ServerLevel level)) {
            return canonical;
        }
        LevelState state = LEVELS.get(level.dimension());
        ProjectileRecord record = state == null ? null : state.projectiles.get(entity.getUUID());
        if (record == null) {
            return canonical;
        }
        double factor = Math.max(0.0, Math.min(1.0, record.factor));
        return canonical.scale(factor);
    }

    public static void onEntityJoined(ServerLevel level, Entity entity) {
        // Non-player living entities resume saved payback when they load; players resume it
        // through resumeBorrowedPaybackOnLogin instead.
        if (!entity.isRemoved() && entity instanceof LivingEntity living
                && !(living instanceof ServerPlayer)
                && living.getPersistentData().contains(BORROWED_RECOVERY_KEY,
                net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            resumeSavedBorrowedPayback(living);
        }
        LevelState state = LEVELS.get(level.dimension());
        if (state == null || entity.isRemoved()) {
            return;
        }
        if (entity instanceof Projectile projectile) {
            // A projectile spawned inside or heading into a zone is tracked and begun immediately,
            // so its first tick is already dilated.
            Double factor = projectileFactor(projectile, state, canonicalProjectileVelocity(projectile));
            if (factor != null) {
                ProjectileRecord record = new ProjectileRecord(projectile, factor);
                state.projectiles.put(projectile.getUUID(), record);
                record.begin(projectile);
            }
            return;
        }
        if (!(entity instanceof LivingEntity living)
                || !living.isAlive()
                || living instanceof Player player && player.isSpectator()) {
            return;
        }
        // Uses the same exclusions as reconcileLiving but only zone contributions; timed sources
        // are merged in at the next reconcile.
        double factor = 1.0;
        boolean slowFall = false;
        boolean affected = false;
        for (DilatedZone zone : state.zones.values()) {
            if (living.getUUID().equals(zone.casterId)
                    || !TemporalSafety.allowsHostileControl(level, zone.casterId, living)
                    || living.getType().is(ModTags.TIME_STOP_IMMUNE)
                    || living.distanceToSqr(zone.center) > zone.radiusSquared) {
                continue;
            }
            factor *= zone.livingFactor;
            slowFall |= zone.livingFactor < 1.0;
            affected = true;
        }
        if (affected) {
            // The product is held within 0.15..2.5, the same range reconcileLiving uses.
            factor = Math.max(0.15, Math.min(2.5, factor));
            applyModifiers(living, factor);
            state.appliedLiving.put(living.getUUID(), new AppliedLiving(factor, slowFall));
            TemporalSimulationNetwork.sync(living);
        }
    }

    /**
     * Rejects a hit that lies farther from the tick-start position than the dilated projectile
     * could travel this tick. Example: start speed 2 and factor 0.3 allow 0.65 blocks, so a hit
     * 1.5 blocks away is cancelled.
     */
    public static boolean shouldCancelImpact(Projectile projectile, HitResult hitResult) {
        if (!(projectile.level() instanceof ServerLevel level)) {
            return false;
        }
        LevelState state = LEVELS.get(level.dimension());
        ProjectileRecord record = state == null ? null : state.projectiles.get(projectile.getUUID());
        if (record == null || record.tickStartPosition == null || record.tickStartVelocity == null) {
            return false;
        }
        // The 0.05 margin keeps hits right at the scaled reach from being rejected.
        double allowedDistance = record.tickStartVelocity.length() * record.factor + 0.05;
        return hitResult.getLocation().distanceTo(record.tickStartPosition) > allowedDistance;
    }

    /**
     * Forgets everything tied to the entity in this dimension: its timed sources, its lock, its
     * modifiers, its projectile record and every zone it cast. The recovery tag and any pending
     * transfer are left in place, so a payback can still resume.
     */
    public static void removeEntity(ServerLevel level, Entity entity) {
        LevelState state = LEVELS.get(level.dimension());
        if (state == null) {
            return;
        }
        state.timed.values().removeIf(source -> source.targetId.equals(entity.getUUID()));
        state.borrowedLocks.remove(entity.getUUID());
        AppliedLiving applied = state.appliedLiving.remove(entity.getUUID());
        if (applied != null && entity instanceof LivingEntity living) {
            clearModifiers(living);
            TemporalSimulationNetwork.sync(living);
        }
        ProjectileRecord record = state.projectiles.remove(entity.getUUID());
        // The undilated velocity is put back only while the entity still exists.
        if (record != null && !entity.isRemoved()) {
            record.restore(entity);
        }
        state.zones.values().removeIf(zone -> zone.casterId.equals(entity.getUUID()));
        prune(level.dimension(), state);
    }

    /**
     * Stops dilating one projectile and gives it back its undilated velocity, leaving all other
     * state untouched.
     */
    public static void releaseProjectile(ServerLevel level, Entity entity) {
        LevelState state = LEVELS.get(level.dimension());
        if (state == null) {
            return;
        }
        ProjectileRecord record = state.projectiles.remove(entity.getUUID());
        if (record != null && !entity.isRemoved()) {
            record.restore(entity);
        }
        prune(level.dimension(), state);
    }

    /**
     * Detaches the dimension's state first, then removes modifiers from loaded living entities and
     * restores velocities of loaded projectiles. Entities that are no longer loaded keep nothing,
     * because the modifiers are transient.
     */
    public static void clearLevel(ServerLevel level) {
        LevelState state = LEVELS.remove(level.dimension());
        if (state == null) {
            return;
        }
        for (UUID entityId : state.appliedLiving.keySet()) {
            Entity entity = level.getEntity(entityId);
            if (entity instanceof LivingEntity living) {
                clearModifiers(living);
                TemporalSimulationNetwork.sync(living);
            }
        }
        for (ProjectileRecord record : state.projectiles.values()) {
            Entity entity = level.getEntity(record.entityId);
            if (entity != null && !entity.isRemoved()) {
                record.restore(entity);
            }
        }
        state.timed.clear();
        state.zones.clear();
        state.appliedLiving.clear();
        state.projectiles.clear();
        state.borrowedLocks.clear();
    }

    /**
     * Also empties LEVELS for dimensions not in the iterable and drops every pending transfer.
     */
    public static void clearAll(Iterable<ServerLevel> levels) {
        for (ServerLevel level : levels) {
            clearLevel(level);
        }
        LEVELS.clear();
        PENDING_BORROWED.clear();
    }

    /**
     * Called when an entity is moved by a temporal effect. Any borrower sharing the moved entity's
     * root vehicle gets its anchor reset to the root's new position, so pinBorrowedLocks does not
     * pull it back.
     */
    public static void onTemporalRelocation(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        LevelState state = LEVELS.get(level.dimension());
        if (state == null) {
            return;
        }
        for (var entry : state.borrowedLocks.entrySet()) {
            Entity borrower = level.getEntity(entry.getKey());
            if (borrower != null && borrower.getRootVehicle() == entity.getRootVehicle()) {
                Entity root = borrower.getRootVehicle();
                entry.setValue(new BorrowedLock(root.getUUID(), root.position()));
                TemporalSimulationNetwork.sync(borrower);
            }
        }
    }

    /**
     * The clamped combined factor last applied, or 1.0 when the entity is unaffected or on the
     * client.
     */
    public static double movementFactor(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return 1.0;
        }
        LevelState state = LEVELS.get(level.dimension());
        AppliedLiving applied = state == null ? null : state.appliedLiving.get(entity.getUUID());
        return applied == null ? 1.0 : applied.factor;
    }

    /**
     * Only the payback source locks movement; the boost phase never does. The tick check also
     * covers the gap before tickStart removes an expired source.
     */
    public static boolean isMovementLocked(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return false;
        }
        LevelState state = LEVELS.get(level.dimension());
        TimedSource source = state == null ? null
                : state.timed.get(stableId("borrowed_payback", entity.getUUID()));
        return source != null && entity.isAlive()
                && level.getServer().getTickCount() < source.expiresAtTick;
    }

    /**
     * During the boost phase returns the boost factor limited to 1..2.5, so a factor below 1
     * yields 1; otherwise 1.0.
     */
    public static double borrowedRegenerationFactor(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return 1.0;
        }
        LevelState state = LEVELS.get(level.dimension());
        TimedSource source = state == null ? null
                : state.timed.get(stableId("borrowed_time", entity.getUUID()));
        return source == null || level.getServer().getTickCount() >= source.expiresAtTick
                ? 1.0
                : Math.max(1.0, Math.min(2.5, source.factor));
    }

    /**
     * A source with a follow-up is a boost, so the payback's factor and full duration are saved. A
     * payback source saves its own factor and the ticks left. Values are clamped to the ranges
     * resumeSavedBorrowedPayback accepts.
     */
    private static void writeBorrowedRecovery(LivingEntity target, TimedSource source, long now) {
        double factor = source.nextKind == null ? source.factor : source.nextFactor;
        int ticks = source.nextKind == null
                ? (int) Math.max(1L, source.expiresAtTick - now)
                : source.nextDurationTicks;
        var tag = new CompoundTag();
        tag.putDouble(BORROWED_FACTOR, Math.max(0.1, Math.min(1.0, factor)));
        tag.putInt(BORROWED_TICKS, Math.max(1, Math.min(1200, ticks)));
        target.getPersistentData().put(BORROWED_RECOVERY_KEY, tag);
    }
    /**
     * The first pass releases locks whose entity is no longer locked (payback over, dead or
     * unloaded): it drops the saved tag and stops the entity. The second pass keeps each living
     * borrower's tag current, creates a lock once when payback starts, and drives warnings and
     * action-bar text.
     */
    private static void updateBorrowedState(ServerLevel level, LevelState state) {
        long now = level.getServer().getTickCount();
        Iterator<Map.Entry<UUID, BorrowedLock>> locks = state.borrowedLocks.entrySet().iterator();
        while (locks.hasNext()) {
            var entry = locks.next();
            Entity entity = level.getEntity(entry.getKey());
            if (entity instanceof LivingEntity living && isMovementLocked(living)) {
                continue;
            }
            locks.remove();
            if (entity != null) {
                entity.getPersistentData().remove(BORROWED_RECOVERY_KEY);
                entity.setDeltaMovement(Vec3.ZERO);
                TemporalSimulationNetwork.sync(entity);
            }
        }

        int warningBudget = 8;
        for (TimedSource source : state.timed.values()) {
            // Only sources whose id matches one of the two borrowed keys are handled; ordinary
            // timed sources are skipped.
            if (!source.id.equals(stableId("borrowed_time", source.targetId))
                    && !source.id.equals(stableId("borrowed_payback", source.targetId))) {
                continue;
            }
            Entity entity = level.getEntity(source.targetId);
            if (!(entity instanceof LivingEntity living) || !living.isAlive()) {
                continue;
            }
            writeBorrowedRecovery(living, source, now);
            if (source.nextKind == null) {
                // The anchor is the root vehicle's position at the moment payback begins, so a
                // rider is held together with its mount.
                if (!state.borrowedLocks.containsKey(source.targetId)) {
                    Entity root = living.getRootVehicle();
                    state.borrowedLocks.put(source.targetId,
                            new BorrowedLock(root.getUUID(), root.position()));
                    level.playSound(null, living.getX(), living.getY(), living.getZ(),
                            ModSounds.BORROWED_LOCK.get(), net.minecraft.sounds.SoundSource.PLAYERS,
                            0.75F, 1.0F);
                    living.setDeltaMovement(Vec3.ZERO);
                    root.setDeltaMovement(Vec3.ZERO);
                    TemporalSimulationNetwork.sync(living);
                }
                // Entities that also have applied factors get their aura from emitTimedAuras
                // instead, so this branch avoids drawing it twice.
                if (now % 10L == 0L && !state.appliedLiving.containsKey(source.targetId)
                        && TemporalVisuals.hasViewer(level, living)) {
                    TemporalVisuals.frozenAura(level, living, now);
                }
            } else if (source.expiresAtTick - now <= 20L
                    && now % 5L == 0L && warningBudget-- > 0
                    && TemporalVisuals.hasViewer(level, living)) {
                TemporalVisuals.frozenAura(level, living, now);
                if (source.expiresAtTick - now > 15L) {
                    level.playSound(null, living.getX(), living.getY(), living.getZ(),
                            ModSounds.BORROWED_WARNING.get(),
                            net.minecraft.sounds.SoundSource.PLAYERS, 0.6F, 1.0F);
                }
            }
            // The action bar shows remaining seconds with one decimal; for example 37 ticks left
            // shows "1.9".
            if (living instanceof ServerPlayer player && now % 10L == 0L) {
                player.displayClientMessage(Component.translatable(
                        source.nextKind == null ? "message.irons_chronomancy.borrowed_locked"
                                : "message.irons_chronomancy.borrowed_countdown",
                        String.format(java.util.Locale.ROOT, "%.1f",
                                Math.max(0L, source.expiresAtTick - now) / 20.0D)), true);
            }
        }
        pinBorrowedLocks(level, state);
    }

    /**
     * Holds each locked borrower at its anchor. If the borrower's root vehicle changed (mounting
     * or dismounting), the anchor moves to the new root's current position instead of dragging it
     * back. Velocity and fall distance are zeroed so no movement or fall damage builds up while
     * held.
     */
    private static void pinBorrowedLocks(ServerLevel level, LevelState state) {
        for (var entry : state.borrowedLocks.entrySet()) {
            if (!(level.getEntity(entry.getKey()) instanceof LivingEntity living)
                    || !isMovementLocked(living)) {
                continue;
            }
            Entity root = living.getRootVehicle();
            BorrowedLock anchor = entry.getValue();
            if (!anchor.rootId.equals(root.getUUID())) {
                anchor = new BorrowedLock(root.getUUID(), root.position());
                entry.setValue(anchor);
            }
            Vec3 position = anchor.position;
            // A tolerance of 1e-8 squared distance avoids teleporting an entity that is already at
            // its anchor.
            if (root.position().distanceToSqr(position) > 1.0E-8D) {
                TemporalSimulation.relocate(() -> {
                    // Players are moved through their connection so the client's position is
                    // corrected too; other roots are simply repositioned.
                    if (root instanceof ServerPlayer player && player.connection != null) {
                        player.connection.teleport(position.x, position.y, position.z,
                                player.getYRot(), player.getXRot());
                    } else {
                        root.setPos(position.x, position.y, position.z);
                    }
                });
            }
            living.setDeltaMovement(Vec3.ZERO);
            root.setDeltaMovement(Vec3.ZERO);
            living.fallDistance = 0.0F;
            root.fallDistance = 0.0F;
        }
    }

    /**
     * Rebuilds each living entity's combined factor from timed sources and zones, then syncs the
     * applied state to it. Example: a timed 0.5 and a zone 0.4 give 0.2; zones 0.3 and 0.4 give
     * 0.12, clamped up to 0.15. slow fall holds if any contribution slows.
     */
    private static void reconcileLiving(ServerLevel level, LevelState state) {
        Map<UUID, List<Contribution>> desired = new HashMap<>();
        for (TimedSource source : state.timed.values()) {
            Entity entity = level.getEntity(source.targetId);
            if (entity instanceof LivingEntity living && living.isAlive()) {
                desired.computeIfAbsent(source.targetId, ignored -> new ArrayList<>())
                        .add(new Contribution(source.factor, source.slowFall));
            }
        }
        for (DilatedZone zone : state.zones.values()) {
            double radius = Math.sqrt(zone.radiusSquared);
            // The box query only narrows candidates; the exact sphere test follows below.
            net.minecraft.world.phys.AABB bounds = new net.minecraft.world.phys.AABB(zone.center, zone.center)
                    .inflate(radius);
            for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, bounds,
                    entity -> entity.isAlive()
                            && !entity.getUUID().equals(zone.casterId)
                            && TemporalSafety.allowsHostileControl(level, zone.casterId, entity)
                            && !entity.getType().is(ModTags.TIME_STOP_IMMUNE)
                            && !(entity instanceof Player player && player.isSpectator()))) {
                if (living.distanceToSqr(zone.center) > zone.radiusSquared) {
                    continue;
                }
                desired.computeIfAbsent(living.getUUID(), ignored -> new ArrayList<>())
                        .add(new Contribution(zone.livingFactor, zone.livingFactor < 1.0));
            }
        }

        // The union includes entities that had a factor but now have no contribution, so their
        // modifiers get removed.
        Set<UUID> all = new HashSet<>(state.appliedLiving.keySet());
        all.addAll(desired.keySet());
        for (UUID entityId : all) {
            Entity entity = level.getEntity(entityId);
            // Unloaded or dead entities lose their record without a sync; loaded dead ones still
            // have their modifiers removed.
            if (!(entity instanceof LivingEntity living) || !living.isAlive()) {
                if (entity instanceof LivingEntity remaining) {
                    clearModifiers(remaining);
                }
                state.appliedLiving.remove(entityId);
                continue;
            }
            List<Contribution> contributions = desired.get(entityId);
            if (contributions == null || contributions.isEmpty()) {
                clearModifiers(living);
                state.appliedLiving.remove(entityId);
                TemporalSimulationNetwork.sync(living);
                continue;
            }
            double factor = 1.0;
            boolean slowFall = false;
            for (Contribution contribution : contributions) {
                factor *= contribution.factor;
                slowFall |= contribution.slowFall;
            }
            factor = Math.max(0.15, Math.min(2.5, factor));
            AppliedLiving previous = state.appliedLiving.get(entityId);
            // Modifiers are reapplied and synced only when the factor moves by more than 1e-6, so
            // steady effects cause no per-tick churn. The slowFall flag is refreshed every pass.
            if (previous == null || Math.abs(previous.factor - factor) > 1.0E-6) {
                applyModifiers(living, factor);
            }
            state.appliedLiving.put(entityId, new AppliedLiving(factor, slowFall));
            if (previous == null || Math.abs(previous.factor - factor) > 1.0E-6) {
                TemporalSimulationNetwork.sync(living);
            }
        }
    }

    /**
     * With no zones, every record is restored and dropped. Otherwise each loaded projectile is
     * tested against the zones and records are updated, restored and removed, or created. New
     * records are begun by the callers' following beginProjectileTicks.
     */
    private static void reconcileProjectiles(ServerLevel level, LevelState state) {
        if (state.zones.isEmpty()) {
            for (ProjectileRecord record : state.projectiles.values()) {
                Entity entity = level.getEntity(record.entityId);
                if (entity != null && !entity.isRemoved()) {
                    record.restore(entity);
                }
            }
            state.projectiles.clear();
            return;
        }

        Map<UUID, Double> desired = new HashMap<>();
        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof Projectile projectile) || entity.isRemoved()
                    || entity.getType().is(ModTags.TIME_STOP_PROJECTILE_IMMUNE)) {
                continue;
            }
            ProjectileRecord existing = state.projectiles.get(entity.getUUID());
            // A tracked projectile is tested with its saved undilated velocity, because its live
            // velocity may be the scaled one.
            Vec3 velocity = existing == null ? canonicalProjectileVelocity(entity) : existing.resumeVelocity;
            Double factor = projectileFactor(projectile, state, velocity);
            if (factor != null) {
                desired.put(entity.getUUID(), factor);
            }
        }

        Iterator<Map.Entry<UUID, ProjectileRecord>> iterator = state.projectiles.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            Double factor = desired.remove(entry.getKey());
            Entity entity = level.getEntity(entry.getKey());
            if (factor == null || entity == null || entity.isRemoved()) {
                if (entity != null && !entity.isRemoved()) {
                    entry.getValue().restore(entity);
                }
                iterator.remove();
            } else {
                entry.getValue().factor = factor;
            }
        }
        for (var entry : desired.entrySet()) {
            Entity entity = level.getEntity(entry.getKey());
            if (entity instanceof Projectile && !entity.isRemoved()) {
                state.projectiles.put(entry.getKey(), new ProjectileRecord(entity, entry.getValue()));
            }
        }
    }

    /**
     * Returns the strongest (smallest) factor among zones the projectile's path this tick touches,
     * or null when none apply. Zones cast by the projectile's own owner are ignored.
     */
    private static Double projectileFactor(Projectile projectile, LevelState state, Vec3 velocity) {
        if (projectile.isRemoved() || projectile.getType().is(ModTags.TIME_STOP_PROJECTILE_IMMUNE)) {
            return null;
        }
        Double desired = null;
        ProjectileRecord record = state.projectiles.get(projectile.getUUID());
        long now = projectile.level().getServer().getTickCount();
        // Between begin and finish in the same tick the live position has already moved, so the
        // recorded tick-start position is used to test the whole step.
        Vec3 start = record != null && record.begunTick == now && record.finishedTick != now
                ? record.tickStartPosition : projectile.position();
        for (DilatedZone zone : state.zones.values()) {
            Entity owner = projectile.getOwner();
            if (owner != null && owner.getUUID().equals(zone.casterId)) {
                continue;
            }
            if (!segmentIntersectsSphere(start, velocity, zone.center, zone.radiusSquared)) {
                continue;
            }
            desired = desired == null
                    ? zone.projectileFactor : Math.min(desired, zone.projectileFactor);
        }
        return desired;
    }

    /**
     * Drops records for projectiles that are gone and begins the tick for the rest.
     */
    private static void beginProjectileTicks(ServerLevel level, LevelState state) {
        Iterator<ProjectileRecord> iterator = state.projectiles.values().iterator();
        while (iterator.hasNext()) {
            ProjectileRecord record = iterator.next();
            Entity entity = level.getEntity(record.entityId);
            if (entity == null || entity.isRemoved()) {
                iterator.remove();
                continue;
            }
            record.begin(entity);
        }
    }

    /**
     * Scales each tracked projectile's movement for this tick; a projectile frozen by time stop is
     * put back at its start.
     */
    private static void finishProjectileTicks(ServerLevel level, LevelState state) {
        Iterator<ProjectileRecord> iterator = state.projectiles.values().iterator();
        while (iterator.hasNext()) {
            ProjectileRecord record = iterator.next();
            Entity entity = level.getEntity(record.entityId);
            if (entity == null || entity.isRemoved()) {
                iterator.remove();
                continue;
            }
            record.finish(entity, TimeStopManager.isFrozen(entity));
            entity.hurtMarked = true;
        }
    }

    /**
     * Tests whether the segment from start to start+movement comes within the radius. It projects
     * the center onto the movement, clamps to the segment and measures. Example: start (0,0,0),
     * movement (10,0,0), center (5,3,0), radius² 16: projection 0.5, closest point (5,0,0),
     * distance² 9, so it intersects.
     */
    private static boolean segmentIntersectsSphere(Vec3 start, Vec3 movement, Vec3 center,
                                                   double radiusSquared) {
        if (start.distanceToSqr(center) <= radiusSquared) {
            return true;
        }
        double lengthSquared = movement.lengthSqr();
        // With negligible movement, only the start-point test above can succeed.
        if (lengthSquared < 1.0E-12D) {
            return false;
        }
        double projection = center.subtract(start).dot(movement) / lengthSquared;
        double clamped = Math.max(0.0D, Math.min(1.0D, projection));
        return start.add(movement.scale(clamped)).distanceToSqr(center) <= radiusSquared;
    }

    /**
     * Clears first because a modifier with the same id cannot be added twice. The same factor is
     * applied to movement speed, attack speed, cast time reduction, mana regeneration and mining
     * speed.
     */
    private static void applyModifiers(LivingEntity entity, double factor) {
        clearModifiers(entity);
        addModifier(entity, Attributes.MOVEMENT_SPEED, MOVEMENT_MODIFIER, factor);
        addModifier(entity, Attributes.ATTACK_SPEED, ATTACK_MODIFIER, factor);
        addModifier(entity, AttributeRegistry.CAST_TIME_REDUCTION, CAST_MODIFIER, factor);
        addModifier(entity, AttributeRegistry.MANA_REGEN, MANA_MODIFIER, factor);
        addModifier(entity, ModAttributes.TEMPORAL_MINING_SPEED, MINING_MODIFIER, factor);
    }

    private static void addModifier(LivingEntity entity, net.minecraft.core.Holder<Attribute> attribute,
                                    UUID id, double factor) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // Entities lacking an attribute are skipped for it.
        if (instance != null) {
            // ADD_MULTIPLIED_TOTAL multiplies the final value by 1 plus the amount, so an amount
            // of factor - 1 scales it by factor: 0.5 halves it and 1.5 raises it by half.
            instance.addTransientModifier(new AttributeModifier(
                    IronsChronomancy.id("temporal/" + id), factor - 1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static void clearModifiers(LivingEntity entity) {
        removeModifier(entity, Attributes.MOVEMENT_SPEED, MOVEMENT_MODIFIER);
        removeModifier(entity, Attributes.ATTACK_SPEED, ATTACK_MODIFIER);
        removeModifier(entity, AttributeRegistry.CAST_TIME_REDUCTION, CAST_MODIFIER);
        removeModifier(entity, AttributeRegistry.MANA_REGEN, MANA_MODIFIER);
        removeModifier(entity, ModAttributes.TEMPORAL_MINING_SPEED, MINING_MODIFIER);
    }

    private static void removeModifier(LivingEntity entity,
                                       net.minecraft.core.Holder<Attribute> attribute, UUID id) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(IronsChronomancy.id("temporal/" + id));
        }
    }

    /**
     * Redraws each zone's boundary with its remaining lifetime, at least one tick.
     */
    private static void emitZoneParticles(ServerLevel level, LevelState state, long now) {
        for (DilatedZone zone : state.zones.values()) {
            TemporalVisuals.dilatedBoundary(level, zone.center, Math.sqrt(zone.radiusSquared), now,
                    (int) Math.max(1L, zone.expiresAtTick - now));
        }
    }

    /**
     * Draws auras for affected living entities that someone can see. Players always get theirs; at
     * most 24 non-player entities per call do. Locked borrowers get the frozen aura instead of the
     * speed aura.
     */
    private static void emitTimedAuras(ServerLevel level, LevelState state, long now) {
        if (level.players().isEmpty()) {
            return;
        }
        int ambientBudget = 24;
        for (var entry : state.appliedLiving.entrySet()) {
            Entity entity = level.getEntity(entry.getKey());
            if (!(entity instanceof LivingEntity living) || !living.isAlive()
                    || !TemporalVisuals.hasViewer(level, entity)
                    || (!(entity instanceof ServerPlayer) && ambientBudget-- <= 0)) {
                continue;
            }
            if (isMovementLocked(living)) {
                TemporalVisuals.frozenAura(level, living, now);
            } else {
                TemporalVisuals.timedAura(level, living, entry.getValue().factor, now);
            }
        }
    }

    /**
     * A caster counts only while it is a loaded living entity in this dimension, alive, not
     * removed and not a spectator.
     */
    private static boolean isCasterValid(ServerLevel level, UUID casterId) {
        Entity entity = level.getEntity(casterId);
        return entity instanceof LivingEntity living && living.isAlive() && !living.isRemoved()
                && !(living instanceof Player player && player.isSpectator());
    }

    /**
     * A name-based UUID of "kind:target", so the same kind and target always map to the same key;
     * this is what lets sources replace each other and be looked up directly.
     */
    private static UUID stableId(String kind, UUID target) {
        return UUID.nameUUIDFromBytes((kind + ":" + target)
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The boost takes precedence; payback is checked only when no boost exists.
     */
    private static TimedSource findBorrowedSource(LevelState state, UUID targetId) {
        TimedSource boost = state.timed.get(stableId("borrowed_time", targetId));
        return boost != null ? boost : state.timed.get(stableId("borrowed_payback", targetId));
    }

    /**
     * Returns an immutable snapshot of zone ids, so later zone changes do not show through.
     */
    public static Set<UUID> activeDilatedSources(ServerLevel level) {
        LevelState state = LEVELS.get(level.dimension());
        return state == null ? Set.of() : Set.copyOf(state.zones.keySet());
    }

    private static LevelState state(ServerLevel level) {
        return LEVELS.computeIfAbsent(level.dimension(), ignored -> new LevelState());
    }

    /**
     * A dimension's state is dropped once its timed, zone, applied and projectile maps are all
     * empty; later calls to state() create a fresh one.
     */
    private static void prune(ResourceKey<Level> dimension, LevelState state) {
        if (state.timed.isEmpty() && state.zones.isEmpty()
                && state.appliedLiving.isEmpty() && state.projectiles.isEmpty()) {
            LEVELS.remove(dimension);
        }
    }

    /**
     * Per-dimension maps, all keyed by UUID. zones is insertion-ordered so that eviction can
     * remove the oldest.
     */
    private static final class LevelState {
        private final Map<UUID, TimedSource> timed = new HashMap<>();
        private final Map<UUID, DilatedZone> zones = new LinkedHashMap<>();
        private final Map<UUID, AppliedLiving> appliedLiving = new HashMap<>();
        private final Map<UUID, ProjectileRecord> projectiles = new HashMap<>();
        private final Map<UUID, BorrowedLock> borrowedLocks = new HashMap<>();
    }

    /**
     * One effect on one target until expiresAtTick. A non-null nextKind means that at expiry a
     * follow-up source with nextFactor lasting nextDurationTicks is created.
     */
    private record TimedSource(UUID id, UUID targetId, double factor, long expiresAtTick,
                               boolean slowFall, String nextKind, int nextDurationTicks,
                               double nextFactor) {
    }

    /**
     * A fixed sphere with separate factors for living entities and projectiles.
     */
    private record DilatedZone(UUID id, UUID casterId, Vec3 center, double radiusSquared,
                               long expiresAtTick, double livingFactor, double projectileFactor) {
    }

    private record Contribution(double factor, boolean slowFall) {
    }

    /**
     * The factor and slow-fall flag last applied to an entity, compared by reconcileLiving to skip
     * unchanged work.
     */
    private record AppliedLiving(double factor, boolean slowFall) {
    }

    /**
     * The anchor a held borrower is pinned to: the root vehicle it was riding and that vehicle's
     * position.
     */
    private record BorrowedLock(UUID rootId, Vec3 position) {
    }

    /**
     * A borrowed source stored by remaining time instead of absolute expiry, for carrying it
     * across a dimension change.
     */
    private record BorrowedTransfer(double factor, int remainingTicks, String nextKind,
                                    int nextDurationTicks, double nextFactor) {
        private static BorrowedTransfer capture(TimedSource source, long now) {
            // At least one tick remains, so a source captured on its expiry tick still reappears
            // once.
            return new BorrowedTransfer(source.factor,
                    (int) Math.max(1L, source.expiresAtTick - now),
                    source.nextKind, source.nextDurationTicks, source.nextFactor);
        }

        private TimedSource restore(UUID targetId, long now) {
            // A captured boost still has a payback to follow and gets the boost key; a captured
            // payback has none and gets the payback key.
            String kind = nextKind == null ? "borrowed_payback" : "borrowed_time";
            UUID sourceId = stableId(kind, targetId);
            return new TimedSource(
                    sourceId,
                    targetId,
                    factor,
                    now + Math.max(1, remainingTicks),
                    factor < 1.0,
                    nextKind,
                    nextDurationTicks,
                    nextFactor
            );
        }
    }

    /**
     * Per-projectile bookkeeping for one tick. begin resets the projectile to its undilated
     * velocity so normal movement runs at full speed, and finish scales the resulting displacement
     * and velocity change by the factor.
     */
    private static final class ProjectileRecord {
        private final UUID entityId;
        /**
         * Undilated velocity the projectile resumes with once released, and the velocity it starts
         * each dilated tick with.
         */
        private Vec3 resumeVelocity;
        private double factor;
        private Vec3 tickStartPosition;
        private Vec3 tickStartVelocity;
        /**
         * Ticks of the last begin and finish; Long.MIN_VALUE means never. They keep repeated calls
         * within one tick from resetting or double-scaling.
         */
        private long begunTick = Long.MIN_VALUE;
        private long finishedTick = Long.MIN_VALUE;

        private ProjectileRecord(Entity entity, double factor) {
            this.entityId = entity.getUUID();
            this.resumeVelocity = TemporalProjectileRecovery.canonicalVelocity(entity);
            this.factor = factor;
        }

        /**
         * A second begin in the same tick only re-arms dilation, and only when finish has not run
         * yet; the recorded start stays unchanged.
         */
        private void begin(Entity entity) {
            long now = entity.level().getServer().getTickCount();
            if (begunTick == now) {
                if (finishedTick != now) {
                    TemporalProjectileRecovery.armDilation(entity, tickStartPosition,
                            tickStartVelocity, factor);
                }
                return;
            }
            begunTick = now;
            resumeVelocity = TemporalProjectileRecovery.canonicalVelocity(entity);
            tickStartPosition = entity.position();
            tickStartVelocity = resumeVelocity;
            TemporalProjectileRecovery.armDilation(entity, tickStartPosition, resumeVelocity, factor);
            // Restores full speed so the tick's movement is computed undilated before finish
            // scales it.
            entity.setDeltaMovement(resumeVelocity);
        }

        /**
         * Runs once per tick. Without a recorded start it just restores the undilated velocity.
         */
        private void finish(Entity entity, boolean frozen) {
            long now = entity.level().getServer().getTickCount();
            if (finishedTick == now) {
                return;
            }
            finishedTick = now;

            if (tickStartPosition == null || tickStartVelocity == null) {
                restore(entity);
                return;
            }
            // A frozen projectile is returned to its start position but keeps its velocity for
            // when it thaws.
            if (frozen) {
                entity.setPos(tickStartPosition.x, tickStartPosition.y, tickStartPosition.z);
                entity.setDeltaMovement(resumeVelocity);
                TemporalProjectileRecovery.disarm(entity, TemporalProjectileRecovery.DILATION);
                return;
            }

            // Interpolates between start and actual results by the clamped factor, so a zone can
            // slow a projectile but never speed it up. Example: start (0,0,0), moved to (2,0,0),
            // factor 0.25 gives (0.5,0,0); start speed 2 and end speed 1.8 at factor 0.5 give 1.9.
            double clampedFactor = Math.max(0.0, Math.min(1.0, factor));
            Vec3 actualPosition = entity.position();
            Vec3 actualVelocity = entity.getDeltaMovement();
            Vec3 dilatedPosition = tickStartPosition.add(
                    actualPosition.subtract(tickStartPosition).scale(clampedFactor));
            resumeVelocity = tickStartVelocity.add(
                    actualVelocity.subtract(tickStartVelocity).scale(clampedFactor));

            entity.setPos(dilatedPosition.x, dilatedPosition.y, dilatedPosition.z);
            entity.setDeltaMovement(resumeVelocity);
            TemporalProjectileRecovery.disarm(entity, TemporalProjectileRecovery.DILATION);
        }

        /**
         * Gives back the undilated velocity, flags it for sending to clients and disarms dilation.
         */
        private void restore(Entity entity) {
            entity.setDeltaMovement(resumeVelocity);
            entity.hurtMarked = true;
            TemporalProjectileRecovery.disarm(entity, TemporalProjectileRecovery.DILATION);
        }
    }
}
