/*
 * Keeps per-dimension server state that rescales living entities' attributes and projectiles'
 * motion by temporal factors. Timed sources aimed at one entity and dilated spheres around a
 * caster are merged by reconcileLiving into one clamped product per living entity. That product is
 * applied as MULTIPLY_TOTAL attribute modifiers and synced. A projectile whose path crosses a zone
 * gets a ProjectileRecord: begin snapshots it at tickStart, and finish, called from tickEnd,
 * scales that tick's change in position and velocity. Borrowed Time is a boost source that turns
 * into a payback source pinning the target's root entity in place, mirrored into persistent data
 * and PENDING_BORROWED so it outlasts logout and dimension changes. tickStart must precede entity
 * movement and tickEnd must follow it, because finish measures motion from the snapshot begin
 * took.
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
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.network.TemporalSimulationNetwork;
import net.quabedex.irons_chronomancy.registry.ModAttributes;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.registry.ModTags;

/** Server-side store for timed, Borrowed Time and dilated zone modifiers. */
public final class TemporalModifierManager {
    /**
     * Fixed modifier ids, one per attribute, so removeModifier can find exactly the modifier this
     * class added and a re-apply replaces it instead of adding a second copy.
     */
    private static final UUID MOVEMENT_MODIFIER = UUID.fromString("f89475cf-d474-48e4-956f-982e92098573");
    private static final UUID ATTACK_MODIFIER = UUID.fromString("b5ec8c68-f5a9-42b7-b359-f8e93d3daf96");
    private static final UUID CAST_MODIFIER = UUID.fromString("e4c1a440-34d8-4aac-885c-6134c195b884");
    private static final UUID MANA_MODIFIER = UUID.fromString("ac0973b7-c7ee-47ed-8145-9a785246a4ba");
    private static final UUID MINING_MODIFIER = UUID.fromString("21a67203-e60b-4abe-b435-770df39a8f80");
    /**
     * Persistent-data key for a compound of Factor and Ticks describing a payback that must resume
     * after logout, unload or rejoin.
     */
    private static final String BORROWED_RECOVERY_KEY = "irons_chronomancy:borrowed_time_payback";
    private static final String BORROWED_FACTOR = "Factor";
    private static final String BORROWED_TICKS = "Ticks";
    /**
     * Per-dimension state, created lazily by state() and dropped by prune once timed, zones,
     * appliedLiving and projectiles are all empty.
     */
    private static final Map<ResourceKey<Level>, LevelState> LEVELS = new HashMap<>();
    /**
     * A caster's third zone evicts its oldest, so at most two per caster coexist.
     */
    public static final int MAX_DILATED_ZONES_PER_CASTER = 2;
    /**
     * When a level is full, zones are evicted in creation order, which the LinkedHashMap in
     * LevelState preserves.
     */
    public static final int MAX_DILATED_ZONES_PER_LEVEL = 64;
    /**
     * Borrowed sources lifted out of one dimension by detachBorrowedForDimension and waiting for
     * attachBorrowedAfterDimensionChange. The map is keyed by entity UUID and shared by all
     * dimensions.
     */
    private static final Map<UUID, BorrowedTransfer> PENDING_BORROWED = new HashMap<>();

    private TemporalModifierManager() {
    }

    /**
     * The source id comes from kind plus target, so applying the same kind again replaces the
     * earlier source (new factor, new expiry) instead of stacking. Different kinds multiply in
     * reconcileLiving. nextKind is null, so expiry simply removes the source. Reconciling at once
     * applies the modifiers this tick rather than at the next tickStart.
     */
    public static void applyTimed(ServerLevel level, LivingEntity target, String kind, double factor,
                                  int durationTicks, boolean slowFall) {
        UUID sourceId = stableId(kind, target.m_20148_());
        // Durations below one tick are raised to one; with now = 1000 and durationTicks = 0 the
        // expiry is 1001, and tickStart removes it once now reaches 1001.
        long expiry = level.m_7654_().m_129921_() + Math.max(1, durationTicks);
        state(level).timed.put(sourceId, new TimedSource(sourceId, target.m_20148_(), factor,
                expiry, slowFall, null, 0, 1.0));
        reconcileLiving(level, state(level));
    }

    /**
     * Reports false off the server. Otherwise it counts an active boost or payback here, a pending
     * cross-dimension transfer, or a saved recovery tag, so a target cannot start Borrowed Time
     * again until every trace of the last one is gone.
     */
    public static boolean hasBorrowed(LivingEntity target) {
        if (target.m_9236_() instanceof ServerLevel level) {
            LevelState state = LEVELS.get(level.m_46472_());
            return (state != null && findBorrowedSource(state, target.m_20148_()) != null)
                    || PENDING_BORROWED.containsKey(target.m_20148_())
                    || target.getPersistentData().m_128425_(BORROWED_RECOVERY_KEY, Tag.TAG_COMPOUND);
        }
        return false;
    }

    /**
     * Creates a boost source whose follow-up is a "borrowed_payback" source lasting paybackTicks
     * (at least 1) with factor 1.0. When the boost expires, tickStart swaps it in, and
     * updateBorrowedState turns it into a movement lock. Returns false without changes when
     * hasBorrowed already holds.
     */
    public static boolean applyBorrowed(ServerLevel level, LivingEntity target, double boostFactor,
                                        int boostTicks, double paybackFactor, int paybackTicks) {
        LevelState levelState = state(level);
        if (hasBorrowed(target)) return false;
        UUID sourceId = stableId("borrowed_time", target.m_20148_());
        long expiry = level.m_7654_().m_129921_() + Math.max(1, boostTicks);
        levelState.timed.put(sourceId, new TimedSource(sourceId, target.m_20148_(), boostFactor,
                expiry, false, "borrowed_payback", Math.max(1, paybackTicks), 1.0));
        reconcileLiving(level, levelState);
        // Running this now writes the recovery tag immediately, so a logout before the next
        // tickStart still saves the payback.
        updateBorrowedState(level, levelState);
        return true;
    }

    /**
     * Removes the borrowed source from the old dimension's state and parks its remaining time in
     * PENDING_BORROWED. No reconcile happens here; the next tickStart in this level removes the
     * player's entry when the player can no longer be found there.
     */
    public static void detachBorrowedForDimension(ServerLevel level, ServerPlayer player) {
        LevelState state = LEVELS.get(level.m_46472_());
        if (state == null) return;
        TimedSource source = findBorrowedSource(state, player.m_20148_());
        if (source == null) return;
        state.timed.remove(source.id);
        PENDING_BORROWED.put(player.m_20148_(), BorrowedTransfer.capture(source, level.m_7654_().m_129921_()));
    }

    /**
     * Re-creates the parked source against the new level's clock and applies it at once. Nothing
     * happens when no transfer is pending.
     */
    public static void attachBorrowedAfterDimensionChange(ServerLevel level, ServerPlayer player) {
        BorrowedTransfer transfer = PENDING_BORROWED.remove(player.m_20148_());
        if (transfer == null) return;
        TimedSource source = transfer.restore(player.m_20148_(), level.m_7654_().m_129921_());
        state(level).timed.put(source.id, source);
        reconcileLiving(level, state(level));
        updateBorrowedState(level, state(level));
    }

    /**
     * Saves only the payback into the player's persistent data. If the boost is still running, the
     * saved values are the full payback duration and factor, and the remaining boost time is not
     * kept.
     */
    public static void persistBorrowedPaybackOnLogout(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        LevelState state = LEVELS.get(level.m_46472_());
        TimedSource source = state == null ? null : findBorrowedSource(state, player.m_20148_());
        if (source == null) return;
        writeBorrowedRecovery(player, source, level.m_7654_().m_129921_());
    }

    /**
     * Players resume here; other living entities resume through onEntityJoined.
     */
    public static void resumeBorrowedPaybackOnLogin(ServerPlayer player) {
        resumeSavedBorrowedPayback(player);
    }

    /**
     * Reads and removes the saved tag, then rebuilds a payback source that expires Ticks from now.
     * The rebuilt source always uses factor 1.0; the saved Factor is only range-checked. The tag
     * is written back so the payback persists again while it runs. The cast assumes the entity is
     * in a ServerLevel, which holds for both callers.
     */
    private static void resumeSavedBorrowedPayback(LivingEntity entity) {
        CompoundTag persistent = entity.getPersistentData();
        if (!persistent.m_128425_(BORROWED_RECOVERY_KEY, Tag.TAG_COMPOUND)) return;
        CompoundTag tag = persistent.m_128469_(BORROWED_RECOVERY_KEY);
        persistent.m_128473_(BORROWED_RECOVERY_KEY);
        double factor = tag.m_128459_(BORROWED_FACTOR);
        int ticks = tag.m_128451_(BORROWED_TICKS);
        // Missing keys read as 0, so an incomplete tag fails the checks. Because the tag was
        // removed above, a rejected tag is discarded for good.
        if (!Double.isFinite(factor) || factor < 0.1D || factor > 1.0D || ticks < 1 || ticks > 1200) return;
        ServerLevel level = (ServerLevel) entity.m_9236_();
        UUID id = stableId("borrowed_payback", entity.m_20148_());
        TimedSource source = new TimedSource(id, entity.m_20148_(), 1.0D,
                level.m_7654_().m_129921_() + ticks, false, null, 0, 1.0D);
        state(level).timed.put(id, source);
        writeBorrowedRecovery(entity, source, level.m_7654_().m_129921_());
        reconcileLiving(level, state(level));
        updateBorrowedState(level, state(level));
    }

    /**
     * Forgets saved and pending Borrowed Time only; sources already active in a level are left
     * alone.
     */
    public static void clearBorrowedPersistence(Entity entity) {
        entity.getPersistentData().m_128473_(BORROWED_RECOVERY_KEY);
        PENDING_BORROWED.remove(entity.m_20148_());
    }

    /**
     * Zones use a random id, so one caster may own several. Their center is fixed at the caster's
     * position at cast time and does not follow the caster. After eviction and insertion, living
     * modifiers and projectile records are reconciled and projectile ticks begun immediately.
     * Projectiles already inside are therefore scaled during the current tick.
     */
    public static UUID createDilatedZone(ServerLevel level, LivingEntity caster, double radius,
                                         int durationTicks, double livingFactor, double projectileFactor) {
        UUID id = UUID.randomUUID();
        long expiry = level.m_7654_().m_129921_() + Math.max(1, durationTicks);
        LevelState state = state(level);
        List<DilatedZone> owned = state.zones.values().stream()
                .filter(zone -> zone.casterId.equals(caster.m_20148_())).toList();
        // Removes all but the newest of the caster's zones before adding one. With two owned zones
        // the loop removes index 0, leaving one, and the new zone makes two again. With one owned
        // zone the upper bound is -1 and nothing is removed.
        for (int i = 0; i <= owned.size() - MAX_DILATED_ZONES_PER_CASTER; i++) {
            state.zones.remove(owned.get(i).id);
        }
        // Evicts the first key in iteration order, which is the oldest zone still present.
        while (state.zones.size() >= MAX_DILATED_ZONES_PER_LEVEL) {
            state.zones.remove(state.zones.keySet().iterator().next());
        }
        // The squared radius is stored so every distance check can compare squared lengths without
        // a square root.
        state.zones.put(id, new DilatedZone(id, caster.m_20148_(), caster.m_20182_(), radius * radius,
                expiry, livingFactor, projectileFactor));
        level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                ModSounds.TIME_ZONE.get(), SoundSource.PLAYERS, 0.8F, 0.82F);
        TemporalVisuals.dilatedBoundary(level, caster.m_20182_(), radius,
                level.m_7654_().m_129921_(), Math.max(1, durationTicks));
        TemporalVisuals.dilationPulse(level, caster.m_20182_(), radius);
        reconcileLiving(level, state);
        reconcileProjectiles(level, state);
        beginProjectileTicks(level, state);
        return id;
    }

    /**
     * Runs once per level tick before entities move. It first expires timed sources and queues
     * their follow-ups, then drops zones that have expired or whose caster fails isCasterValid. It
     * then recomputes living modifiers, Borrowed Time locks and warnings, projectile factors, and
     * tick-start projectile snapshots, in that order. Borrowed handling reads the freshly
     * reconciled appliedLiving, and snapshots need the final records.
     */
    public static void tickStart(ServerLevel level) {
        LevelState state = LEVELS.get(level.m_46472_());
        if (state == null) return;
        long now = level.m_7654_().m_129921_();
        List<TimedSource> transitions = new ArrayList<>();
        Iterator<TimedSource> timedIterator = state.timed.values().iterator();
        while (timedIterator.hasNext()) {
            TimedSource source = timedIterator.next();
            // With expiresAtTick 1000, the source is removed at now = 1000. A boost with nextKind
            // set is replaced by a payback running until 1000 + nextDurationTicks.
            if (now >= source.expiresAtTick) {
                timedIterator.remove();
                if (source.nextKind != null) {
                    // Follow-ups are collected and inserted after the loop, because putting into
                    // state.timed while iterating its values would break the iterator. A follow-up
                    // slows falls only when its factor is below 1.
                    transitions.add(new TimedSource(stableId(source.nextKind, source.targetId), source.targetId,
                            source.nextFactor, now + source.nextDurationTicks,
                            source.nextFactor < 1.0D, null, 0, 1.0D));
                }
            }
        }
        for (TimedSource transition : transitions) state.timed.put(transition.id, transition);
        state.zones.values().removeIf(zone -> now >= zone.expiresAtTick
                || !isCasterValid(level, zone.casterId));
        reconcileLiving(level, state);
        updateBorrowedState(level, state);
        reconcileProjectiles(level, state);
        beginProjectileTicks(level, state);
        // Zone boundaries and auras are redrawn every tenth tick, not every tick.
        if (now % 10L == 0L) {
            emitZoneParticles(level, state, now);
            emitTimedAuras(level, state, now);
        }
        prune(level.m_46472_(), state);
    }

    /**
     * Runs after entities have moved. It first pulls locked entities back to their anchors, then
     * scales each tracked projectile's motion from the snapshot tickStart took.
     */
    public static void tickEnd(ServerLevel level) {
        LevelState state = LEVELS.get(level.m_46472_());
        if (state != null) {
            pinBorrowedLocks(level, state);
            finishProjectileTicks(level, state);
        }
    }

    /**
     * Only entities currently slowed below 1 by a source with slowFall, and falling faster than
     * 0.02 per tick, are affected. The vertical velocity is multiplied by the factor clamped to
     * [0.15, 0.85]: factor 0.5 turns -0.8 into -0.4, and factor 0.9 is capped at 0.85.
     */
    public static void applyFallingDilation(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        LevelState state = LEVELS.get(level.m_46472_());
        AppliedLiving applied = state == null ? null : state.appliedLiving.get(entity.m_20148_());
        if (applied == null || applied.factor >= 1.0D || !applied.slowFall || entity.m_20184_().f_82480_ >= -0.02D) return;
        Vec3 velocity = entity.m_20184_();
        double fallFactor = Math.max(0.15D, Math.min(0.85D, applied.factor));
        entity.m_20334_(velocity.f_82479_, velocity.f_82480_ * fallFactor, velocity.f_82481_);
        entity.f_19864_ = true;
    }

    /**
     * The attribute's value already includes MINING_MODIFIER, so a factor of 0.5 yields about half
     * the base value. Entities without the attribute get 1.0.
     */
    public static float miningFactor(LivingEntity entity) {
        AttributeInstance instance = entity.m_21051_(ModAttributes.TEMPORAL_MINING_SPEED.get());
        return instance == null ? 1.0F : (float) instance.m_22135_();
    }

    /**
     * Tracked projectiles report their stored unscaled velocity rather than their current motion.
     * Untracked ones ask TemporalProjectileRecovery.
     */
    public static Vec3 canonicalProjectileVelocity(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return entity.m_20184_();
        LevelState state = LEVELS.get(level.m_46472_());
        ProjectileRecord record = state == null ? null : state.projectiles.get(entity.m_20148_());
        return record == null ? TemporalProjectileRecovery.canonicalVelocity(entity) : record.resumeVelocity;
    }

    /** Canonical velocity scaled by the projectile's current dilation factor. */
    public static Vec3 projectileTravelBudget(Entity entity) {
        Vec3 canonical = canonicalProjectileVelocity(entity);
        if (!(entity.m_9236_() instanceof ServerLevel level)) return canonical;
        LevelState state = LEVELS.get(level.m_46472_());
        ProjectileRecord record = state == null ? null : state.projectiles.get(entity.m_20148_());
        if (record == null) return canonical;
        // The factor is clamped to [0, 1], so zones never speed projectiles up here. With
        // canonical (0, 0, 2) and factor 0.25, the budget is (0, 0, 0.5).
        double factor = Math.max(0.0D, Math.min(1.0D, record.factor));
        return canonical.m_82490_(factor);
    }

    /**
     * Handles entities entering a level mid-tick. Non-player living entities with a saved tag
     * resume their payback. Projectiles inside a zone get a record and begin immediately, so their
     * first tick is already dilated. Living entities get a zone-only factor at once; timed sources
     * are merged back in by the next reconcileLiving.
     */
    public static void onEntityJoined(ServerLevel level, Entity entity) {
        if (!entity.m_213877_() && entity instanceof LivingEntity living
                && !(living instanceof ServerPlayer)
                && living.getPersistentData().m_128425_(BORROWED_RECOVERY_KEY, Tag.TAG_COMPOUND)) {
            resumeSavedBorrowedPayback(living);
        }
        LevelState state = LEVELS.get(level.m_46472_());
        if (state == null || entity.m_213877_()) return;
        if (entity instanceof Projectile projectile) {
            Double factor = projectileFactor(projectile, state, canonicalProjectileVelocity(projectile));
            if (factor != null) {
                ProjectileRecord record = new ProjectileRecord(projectile, factor);
                state.projectiles.put(projectile.m_20148_(), record);
                record.begin(projectile);
            }
        } else if (entity instanceof LivingEntity living && living.m_6084_()
                && !(living instanceof Player player && player.m_5833_())) {
            // Skips the caster, targets TemporalSafety refuses, entities tagged TIME_STOP_IMMUNE,
            // and entities outside the sphere, mirroring the filter in reconcileLiving.
            double factor = 1.0D; boolean slowFall = false; boolean affected = false;
            for (DilatedZone zone : state.zones.values()) {
                if (living.m_20148_().equals(zone.casterId)
                        || !TemporalSafety.allowsHostileControl(level, zone.casterId, living)
                        || living.m_6095_().m_204039_(ModTags.TIME_STOP_IMMUNE)
                        || living.m_20238_(zone.center) > zone.radiusSquared) continue;
                factor *= zone.livingFactor;
                slowFall |= zone.livingFactor < 1.0D;
                affected = true;
            }
            if (affected) {
                // Overlapping zones multiply, then clamp to [0.15, 2.5]: zones of 0.5 and 0.4 give
                // 0.2, while 0.3 and 0.3 give 0.09, raised to 0.15.
                factor = Math.max(0.15D, Math.min(2.5D, factor));
                applyModifiers(living, factor);
                state.appliedLiving.put(living.m_20148_(), new AppliedLiving(factor, slowFall));
                TemporalSimulationNetwork.sync(living);
            }
        }
    }

    /**
     * Cancels hits that lie farther from the tick-start position than the dilated
     * projectile may travel this tick.
     */
    public static boolean shouldCancelImpact(Projectile projectile, HitResult hitResult) {
        if (!(projectile.m_9236_() instanceof ServerLevel level)) return false;
        LevelState state = LEVELS.get(level.m_46472_());
        ProjectileRecord record = state == null ? null : state.projectiles.get(projectile.m_20148_());
        // Without a snapshot from begin this tick, there is no budget to check and the hit is
        // allowed.
        if (record == null || record.tickStartPosition == null || record.tickStartVelocity == null) return false;
        // The budget is one scaled tick of travel plus 0.05 blocks of slack. At speed 3 and factor
        // 0.2 it is 0.65 blocks, so a hit 2 blocks from the tick-start position is cancelled.
        double allowedDistance = record.tickStartVelocity.m_82553_() * record.factor + 0.05D;
        return hitResult.m_82450_().m_82554_(record.tickStartPosition) > allowedDistance;
    }

    /**
     * Detaches everything tied to the entity in this level: timed sources aimed at it, its lock,
     * its modifiers (cleared and synced), its projectile record, and zones it cast. The saved
     * recovery tag is not touched, so a payback can resume when the entity joins again.
     */
    public static void removeEntity(ServerLevel level, Entity entity) {
        LevelState state = LEVELS.get(level.m_46472_());
        if (state == null) return;
        state.timed.values().removeIf(source -> source.targetId.equals(entity.m_20148_()));
        state.borrowedLocks.remove(entity.m_20148_());
        AppliedLiving applied = state.appliedLiving.remove(entity.m_20148_());
        if (applied != null && entity instanceof LivingEntity living) {
            clearModifiers(living); TemporalSimulationNetwork.sync(living);
        }
        ProjectileRecord record = state.projectiles.remove(entity.m_20148_());
        // Removed entities are not written to; a live one gets its unscaled velocity back.
        if (record != null && !entity.m_213877_()) record.restore(entity);
        state.zones.values().removeIf(zone -> zone.casterId.equals(entity.m_20148_()));
        prune(level.m_46472_(), state);
    }

    /**
     * Stops dilating one projectile, putting back its unscaled velocity if it still exists.
     */
    public static void releaseProjectile(ServerLevel level, Entity entity) {
        LevelState state = LEVELS.get(level.m_46472_());
        if (state == null) return;
        ProjectileRecord record = state.projectiles.remove(entity.m_20148_());
        if (record != null && !entity.m_213877_()) record.restore(entity);
        prune(level.m_46472_(), state);
    }

    /**
     * Removes the dimension's state first, then undoes modifiers and projectile scaling on every
     * entity that can still be found in the level.
     */
    public static void clearLevel(ServerLevel level) {
        LevelState state = LEVELS.remove(level.m_46472_());
        if (state == null) return;
        for (UUID entityId : state.appliedLiving.keySet()) {
            Entity entity = level.m_8791_(entityId);
            if (entity instanceof LivingEntity living) {
                clearModifiers(living); TemporalSimulationNetwork.sync(living);
            }
        }
        for (ProjectileRecord record : state.projectiles.values()) {
            Entity entity = level.m_8791_(record.entityId);
            if (entity != null && !entity.m_213877_()) record.restore(entity);
        }
        state.timed.clear(); state.zones.clear(); state.appliedLiving.clear();
        state.projectiles.clear(); state.borrowedLocks.clear();
    }

    /**
     * Levels not passed in lose their state without having modifiers undone. Pending transfers are
     * dropped as well.
     */
    public static void clearAll(Iterable<ServerLevel> levels) {
        for (ServerLevel level : levels) clearLevel(level);
        LEVELS.clear();
        PENDING_BORROWED.clear();
    }

    /**
     * After a temporal effect moves an entity, re-anchors every Borrowed Time lock whose borrower
     * shares that entity's root (the same object from m_20201_). The anchor becomes the root's new
     * position, so pinBorrowedLocks does not drag it back.
     */
    public static void onTemporalRelocation(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        LevelState state = LEVELS.get(level.m_46472_());
        if (state == null) return;
        for (Map.Entry<UUID, BorrowedLock> entry : state.borrowedLocks.entrySet()) {
            Entity borrower = level.m_8791_(entry.getKey());
            if (borrower != null && borrower.m_20201_() == entity.m_20201_()) {
                Entity root = borrower.m_20201_();
                entry.setValue(new BorrowedLock(root.m_20148_(), root.m_20182_()));
                TemporalSimulationNetwork.sync(borrower);
            }
        }
    }

    /**
     * Returns the last reconciled product, or 1.0 off the server or when the entity is not scaled.
     */
    public static double movementFactor(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return 1.0D;
        LevelState state = LEVELS.get(level.m_46472_());
        AppliedLiving applied = state == null ? null : state.appliedLiving.get(entity.m_20148_());
        return applied == null ? 1.0D : applied.factor;
    }

    /**
     * True only during the payback: a payback source exists, has not expired and the entity passes
     * m_6084_. A running boost never locks movement.
     */
    public static boolean isMovementLocked(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return false;
        LevelState state = LEVELS.get(level.m_46472_());
        TimedSource source = state == null ? null : state.timed.get(stableId("borrowed_payback", entity.m_20148_()));
        return source != null && entity.m_6084_() && level.m_7654_().m_129921_() < source.expiresAtTick;
    }

    /**
     * During the boost, returns its factor clamped to [1, 2.5], so a boost factor below 1 still
     * yields 1.0. Otherwise returns 1.0.
     */
    public static double borrowedRegenerationFactor(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return 1.0D;
        LevelState state = LEVELS.get(level.m_46472_());
        TimedSource source = state == null ? null : state.timed.get(stableId("borrowed_time", entity.m_20148_()));
        return source == null || level.m_7654_().m_129921_() >= source.expiresAtTick
                ? 1.0D : Math.max(1.0D, Math.min(2.5D, source.factor));
    }

    /**
     * During the boost, the saved values are the follow-up factor and full payback length. During
     * the payback, they are factor 1.0 and the remaining ticks, at least 1. For example, a payback
     * expiring at 1250 saved at now = 1200 stores 50 ticks. Factor is clamped to [0.1, 1] and
     * ticks to [1, 1200], the same ranges resumeSavedBorrowedPayback accepts.
     */
    private static void writeBorrowedRecovery(LivingEntity target, TimedSource source, long now) {
        double factor = source.nextKind == null ? source.factor : source.nextFactor;
        int ticks = source.nextKind == null
                ? (int) Math.max(1L, source.expiresAtTick - now) : source.nextDurationTicks;
        CompoundTag tag = new CompoundTag();
        tag.m_128347_(BORROWED_FACTOR, Math.max(0.1D, Math.min(1.0D, factor)));
        tag.m_128405_(BORROWED_TICKS, Math.max(1, Math.min(1200, ticks)));
        target.getPersistentData().m_128365_(BORROWED_RECOVERY_KEY, tag);
    }

    /**
     * First releases locks whose entity is no longer in a payback window, clearing its tag,
     * zeroing its velocity and syncing it. Then it walks every borrowed source on a living target
     * that passes m_6084_ and refreshes its recovery tag, so the tag always tracks the current
     * remaining time. It also starts locks, and drives warnings and action-bar countdowns.
     */
    private static void updateBorrowedState(ServerLevel level, LevelState state) {
        long now = level.m_7654_().m_129921_();
        Iterator<Map.Entry<UUID, BorrowedLock>> locks = state.borrowedLocks.entrySet().iterator();
        while (locks.hasNext()) {
            Map.Entry<UUID, BorrowedLock> entry = locks.next();
            Entity entity = level.m_8791_(entry.getKey());
            // A lock survives only while its entity is living and isMovementLocked still holds. An
            // entity that cannot be found here loses the lock without its tag being cleared.
            if (entity instanceof LivingEntity living && isMovementLocked(living)) continue;
            locks.remove();
            if (entity != null) {
                entity.getPersistentData().m_128473_(BORROWED_RECOVERY_KEY);
                entity.m_20256_(Vec3.f_82478_);
                TemporalSimulationNetwork.sync(entity);
            }
        }
        // At most eight boost warnings are drawn per call, however many borrowers are in the
        // level.
        int warningBudget = 8;
        for (TimedSource source : state.timed.values()) {
            // TimedSource stores no kind, so borrowed sources are recognised by recomputing both
            // stable ids for the target.
            if (!source.id.equals(stableId("borrowed_time", source.targetId))
                    && !source.id.equals(stableId("borrowed_payback", source.targetId))) continue;
            if (!(level.m_8791_(source.targetId) instanceof LivingEntity living) || !living.m_6084_()) continue;
            writeBorrowedRecovery(living, source, now);
            if (source.nextKind == null) {
                // The lock starts on the first update that sees the payback. It anchors the root
                // entity, so a mounted borrower pins its vehicle, and it plays the lock sound
                // once.
                if (!state.borrowedLocks.containsKey(source.targetId)) {
                    Entity root = living.m_20201_();
                    state.borrowedLocks.put(source.targetId, new BorrowedLock(root.m_20148_(), root.m_20182_()));
                    level.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(),
                            ModSounds.BORROWED_LOCK.get(), SoundSource.PLAYERS, 0.75F, 1.0F);
                    living.m_20256_(Vec3.f_82478_);
                    root.m_20256_(Vec3.f_82478_);
                    TemporalSimulationNetwork.sync(living);
                }
                // The frozen aura is drawn here only for entities absent from appliedLiving;
                // emitTimedAuras already draws auras for those.
                if (now % 10L == 0L && !state.appliedLiving.containsKey(source.targetId)
                        && TemporalVisuals.hasViewer(level, living)) {
                    TemporalVisuals.frozenAura(level, living, now);
                }
            } else if (source.expiresAtTick - now <= 20L && now % 5L == 0L && warningBudget-- > 0
                    && TemporalVisuals.hasViewer(level, living)) {
                // Warn shortly before the boost ends and the payback lock begins.
                TemporalVisuals.frozenAura(level, living, now);
                if (source.expiresAtTick - now > 15L) {
                    level.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(),
                            ModSounds.BORROWED_WARNING.get(), SoundSource.PLAYERS, 0.6F, 1.0F);
                }
            }
            // Every tenth tick the player sees seconds remaining: 30 ticks left shows "1.5".
            if (living instanceof ServerPlayer player && now % 10L == 0L) {
                player.m_5661_(Component.m_237110_(
                        source.nextKind == null
                                ? "message.irons_chronomancy.borrowed_locked"
                                : "message.irons_chronomancy.borrowed_countdown",
                        String.format(Locale.ROOT, "%.1f", Math.max(0L, source.expiresAtTick - now) / 20.0D)),
                        true);
            }
        }
        pinBorrowedLocks(level, state);
    }

    /**
     * Holds each locked borrower's root at its anchor. If the root changed since the lock began,
     * the anchor moves to the new root's current position instead of pulling it back. Both
     * borrower and root have their velocity zeroed and f_19789_ reset every call.
     */
    private static void pinBorrowedLocks(ServerLevel level, LevelState state) {
        for (Map.Entry<UUID, BorrowedLock> entry : state.borrowedLocks.entrySet()) {
            if (!(level.m_8791_(entry.getKey()) instanceof LivingEntity living) || !isMovementLocked(living)) continue;
            Entity root = living.m_20201_();
            BorrowedLock anchor = entry.getValue();
            if (!anchor.rootId().equals(root.m_20148_())) {
                anchor = new BorrowedLock(root.m_20148_(), root.m_20182_());
                entry.setValue(anchor);
            }
            Vec3 position = anchor.position();
            // A squared threshold of 1e-8 means drift beyond 0.0001 blocks triggers a relocation.
            // Players with a connection go through f_8906_ and keep their rotation values; other
            // roots are positioned directly.
            if (root.m_20182_().m_82557_(position) > 1.0E-8D) {
                TemporalSimulation.relocate(() -> {
                    if (root instanceof ServerPlayer player && player.f_8906_ != null) {
                        player.f_8906_.m_9774_(position.f_82479_, position.f_82480_, position.f_82481_,
                                player.m_146908_(), player.m_146909_());
                    } else {
                        root.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
                    }
                });
            }
            living.m_20256_(Vec3.f_82478_);
            root.m_20256_(Vec3.f_82478_);
            living.f_19789_ = 0.0F;
            root.f_19789_ = 0.0F;
        }
    }

    /**
     * Rebuilds every living entity's factor from scratch. Timed sources contribute when their
     * target can be found and passes m_6084_. Zones contribute to entities inside the sphere that
     * pass the same filters as onEntityJoined. Iterating the union with appliedLiving means an
     * entity that lost all contributions is cleared and synced. For example, a timed 1.5 and a
     * zone 0.5 give 0.75 with slowFall taken from the zone.
     */
    private static void reconcileLiving(ServerLevel level, LevelState state) {
        Map<UUID, List<Contribution>> desired = new HashMap<>();
        for (TimedSource source : state.timed.values()) {
            Entity entity = level.m_8791_(source.targetId);
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                desired.computeIfAbsent(source.targetId, ignored -> new ArrayList<>())
                        .add(new Contribution(source.factor, source.slowFall));
            }
        }
        for (DilatedZone zone : state.zones.values()) {
            // The box circumscribes the sphere and only narrows the query; the exact
            // squared-distance check follows.
            double radius = Math.sqrt(zone.radiusSquared);
            AABB bounds = new AABB(zone.center, zone.center).m_82400_(radius);
            for (LivingEntity living : level.m_6443_(LivingEntity.class, bounds, candidate ->
                    candidate.m_6084_() && !candidate.m_20148_().equals(zone.casterId)
                            && TemporalSafety.allowsHostileControl(level, zone.casterId, candidate)
                            && !candidate.m_6095_().m_204039_(ModTags.TIME_STOP_IMMUNE)
                            && (!(candidate instanceof Player player) || !player.m_5833_()))) {
                if (living.m_20238_(zone.center) <= zone.radiusSquared) {
                    desired.computeIfAbsent(living.m_20148_(), ignored -> new ArrayList<>())
                            .add(new Contribution(zone.livingFactor, zone.livingFactor < 1.0D));
                }
            }
        }
        Set<UUID> all = new HashSet<>(state.appliedLiving.keySet());
        all.addAll(desired.keySet());
        for (UUID entityId : all) {
            Entity entity = level.m_8791_(entityId);
            // Entities that cannot be found or fail m_6084_ are dropped from appliedLiving, with
            // modifiers cleared if the object is still living, and are not synced.
            if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
                if (entity instanceof LivingEntity remaining) clearModifiers(remaining);
                state.appliedLiving.remove(entityId); continue;
            }
            List<Contribution> contributions = desired.get(entityId);
            if (contributions == null || contributions.isEmpty()) {
                clearModifiers(living); state.appliedLiving.remove(entityId);
                TemporalSimulationNetwork.sync(living); continue;
            }
            double factor = 1.0D; boolean slowFall = false;
            for (Contribution contribution : contributions) { factor *= contribution.factor; slowFall |= contribution.slowFall; }
            factor = Math.max(0.15D, Math.min(2.5D, factor));
            AppliedLiving previous = state.appliedLiving.get(entityId);
            // Modifiers are re-applied and synced only when the factor moves by more than 1e-6.
            // slowFall is still refreshed every time.
            if (previous == null || Math.abs(previous.factor - factor) > 1.0E-6D) applyModifiers(living, factor);
            state.appliedLiving.put(entityId, new AppliedLiving(factor, slowFall));
            if (previous == null || Math.abs(previous.factor - factor) > 1.0E-6D) {
                TemporalSimulationNetwork.sync(living);
            }
        }
    }

    /**
     * With no zones, every record is restored and dropped. Otherwise a desired factor is computed
     * for every non-immune projectile in the level, existing records are updated or released, and
     * new records are created. New records stay un-begun until the next beginProjectileTicks call.
     */
    private static void reconcileProjectiles(ServerLevel level, LevelState state) {
        if (state.zones.isEmpty()) {
            for (ProjectileRecord record : state.projectiles.values()) {
                Entity entity = level.m_8791_(record.entityId);
                if (entity != null && !entity.m_213877_()) record.restore(entity);
            }
            state.projectiles.clear();
            return;
        }

        Map<UUID, Double> desired = new HashMap<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Projectile projectile && !entity.m_213877_()
                    && !entity.m_6095_().m_204039_(ModTags.TIME_STOP_PROJECTILE_IMMUNE)) {
                ProjectileRecord existing = state.projectiles.get(entity.m_20148_());
                // A tracked projectile is tested with its unscaled velocity, so its dilated motion
                // does not shrink the path used to decide whether it is still inside a zone.
                Vec3 velocity = existing == null ? canonicalProjectileVelocity(entity) : existing.resumeVelocity;
                Double factor = projectileFactor(projectile, state, velocity);
                if (factor != null) desired.put(entity.m_20148_(), factor);
            }
        }

        Iterator<Map.Entry<UUID, ProjectileRecord>> iterator = state.projectiles.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ProjectileRecord> entry = iterator.next();
            Double factor = desired.remove(entry.getKey());
            Entity entity = level.m_8791_(entry.getKey());
            if (factor != null && entity != null && !entity.m_213877_()) {
                // Only the factor changes; the recorded velocities stay unscaled.
                entry.getValue().factor = factor;
            } else {
                if (entity != null && !entity.m_213877_()) entry.getValue().restore(entity);
                iterator.remove();
            }
        }

        for (Map.Entry<UUID, Double> entry : desired.entrySet()) {
            Entity entity = level.m_8791_(entry.getKey());
            if (entity instanceof Projectile && !entity.m_213877_()) {
                state.projectiles.put(entry.getKey(), new ProjectileRecord(entity, entry.getValue()));
            }
        }
    }

    /**
     * Returns null when no zone applies. Zones cast by the projectile's owner are ignored.
     * Overlapping zones take the slowest factor rather than a product: 0.5 and 0.2 give 0.2.
     */
    private static Double projectileFactor(Projectile projectile, LevelState state, Vec3 velocity) {
        if (projectile.m_213877_() || projectile.m_6095_().m_204039_(ModTags.TIME_STOP_PROJECTILE_IMMUNE)) {
            return null;
        }
        Double desired = null;
        ProjectileRecord record = state.projectiles.get(projectile.m_20148_());
        long now = projectile.m_9236_().m_7654_().m_129921_();
        // Called between begin and finish in the same tick, the segment starts at the snapshot,
        // because the entity's current position may already have moved this tick.
        Vec3 start = record != null && record.begunTick == now && record.finishedTick != now
                ? record.tickStartPosition : projectile.m_20182_();
        for (DilatedZone zone : state.zones.values()) {
            Entity owner = projectile.m_19749_();
            if (owner != null && owner.m_20148_().equals(zone.casterId)) continue;
            if (!segmentIntersectsSphere(start, velocity, zone.center, zone.radiusSquared)) continue;
            desired = desired == null ? zone.projectileFactor : Math.min(desired, zone.projectileFactor);
        }
        return desired;
    }

    /**
     * Drops records whose projectile cannot be found or has been removed, and begins the rest.
     * Repeated calls within one tick only re-arm.
     */
    private static void beginProjectileTicks(ServerLevel level, LevelState state) {
        Iterator<ProjectileRecord> iterator = state.projectiles.values().iterator();
        while (iterator.hasNext()) {
            ProjectileRecord record = iterator.next();
            Entity entity = level.m_8791_(record.entityId);
            if (entity == null || entity.m_213877_()) iterator.remove();
            else record.begin(entity);
        }
    }

    /**
     * Scales each surviving record's motion for the tick. Projectiles frozen by TimeStopManager
     * are put back at their tick-start position instead.
     */
    private static void finishProjectileTicks(ServerLevel level, LevelState state) {
        Iterator<ProjectileRecord> iterator = state.projectiles.values().iterator();
        while (iterator.hasNext()) {
            ProjectileRecord record = iterator.next();
            Entity entity = level.m_8791_(record.entityId);
            if (entity == null || entity.m_213877_()) {
                iterator.remove();
                continue;
            }
            record.finish(entity, TimeStopManager.isFrozen(entity));
            // Send the corrected motion to clients.
            entity.f_19864_ = true;
        }
    }

    /** True when the movement segment from start passes within the sphere. */
    private static boolean segmentIntersectsSphere(Vec3 start, Vec3 movement, Vec3 center, double radiusSquared) {
        if (start.m_82557_(center) <= radiusSquared) return true;
        double lengthSquared = movement.m_82556_();
        if (lengthSquared < 1.0E-12D) return false;
        double projection = center.m_82546_(start).m_82526_(movement) / lengthSquared;
        double clamped = Math.max(0.0D, Math.min(1.0D, projection));
        return start.m_82549_(movement.m_82490_(clamped)).m_82557_(center) <= radiusSquared;
    }

    /**
     * Clearing first keeps a single modifier per id. MULTIPLY_TOTAL scales the final value by 1 +
     * amount, so an amount of factor - 1 multiplies by factor: 0.5 halves each attribute and 1.5
     * raises it by half.
     */
    private static void applyModifiers(LivingEntity entity, double factor) {
        clearModifiers(entity);
        addModifier(entity, Attributes.f_22279_, MOVEMENT_MODIFIER, factor);
        addModifier(entity, Attributes.f_22283_, ATTACK_MODIFIER, factor);
        addModifier(entity, AttributeRegistry.CAST_TIME_REDUCTION.get(), CAST_MODIFIER, factor);
        addModifier(entity, AttributeRegistry.MANA_REGEN.get(), MANA_MODIFIER, factor);
        addModifier(entity, ModAttributes.TEMPORAL_MINING_SPEED.get(), MINING_MODIFIER, factor);
    }

    /**
     * Entities without the attribute are skipped silently.
     */
    private static void addModifier(LivingEntity entity, Attribute attribute,
                                    UUID id, double factor) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance != null) {
            instance.m_22118_(new AttributeModifier(id, "Iron's Chronomancy temporal factor",
                    factor - 1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static void clearModifiers(LivingEntity entity) {
        removeModifier(entity, Attributes.f_22279_, MOVEMENT_MODIFIER);
        removeModifier(entity, Attributes.f_22283_, ATTACK_MODIFIER);
        removeModifier(entity, AttributeRegistry.CAST_TIME_REDUCTION.get(), CAST_MODIFIER);
        removeModifier(entity, AttributeRegistry.MANA_REGEN.get(), MANA_MODIFIER);
        removeModifier(entity, ModAttributes.TEMPORAL_MINING_SPEED.get(), MINING_MODIFIER);
    }

    private static void removeModifier(LivingEntity entity,
                                       Attribute attribute, UUID id) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance != null) instance.m_22120_(id);
    }

    /**
     * Redraws each zone's boundary with its remaining lifetime, at least one tick.
     */
    private static void emitZoneParticles(ServerLevel level, LevelState state, long now) {
        for (DilatedZone zone : state.zones.values()) {
            TemporalVisuals.dilatedBoundary(level, zone.center, Math.sqrt(zone.radiusSquared),
                    now, (int) Math.max(1L, zone.expiresAtTick - now));
        }
    }

    /**
     * Players always get an aura. Non-players are capped at 24 per pulse in map iteration order,
     * and only entities with a viewer count against that cap. Locked entities show the frozen aura
     * instead of the timed one.
     */
    private static void emitTimedAuras(ServerLevel level, LevelState state, long now) {
        if (level.m_6907_().isEmpty()) return;
        // Caps how many non-player auras are drawn per pulse.
        int ambientBudget = 24;
        for (Map.Entry<UUID, AppliedLiving> entry : state.appliedLiving.entrySet()) {
            Entity entity = level.m_8791_(entry.getKey());
            if (entity instanceof LivingEntity living && living.m_6084_()
                    && TemporalVisuals.hasViewer(level, entity)) {
                if (!(entity instanceof ServerPlayer) && ambientBudget-- <= 0) continue;
                if (isMovementLocked(living)) {
                    TemporalVisuals.frozenAura(level, living, now);
                } else {
                    TemporalVisuals.timedAura(level, living, entry.getValue().factor, now);
                }
            }
        }
    }

    /**
     * A zone survives only while its caster can be found here as a living entity that passes
     * m_6084_, is not removed, and is not a player passing m_5833_.
     */
    private static boolean isCasterValid(ServerLevel level, UUID casterId) {
        Entity entity = level.m_8791_(casterId);
        return entity instanceof LivingEntity living && living.m_6084_() && !living.m_213877_()
                && (!(living instanceof Player player) || !player.m_5833_());
    }

    /**
     * UUID.nameUUIDFromBytes builds a name-based (MD5) UUID from "kind:target", so one kind and
     * one target always give the same id, across calls and restarts.
     */
    private static UUID stableId(String kind, UUID target) {
        return UUID.nameUUIDFromBytes((kind + ":" + target).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The boost takes precedence over the payback when both ids are present.
     */
    private static TimedSource findBorrowedSource(LevelState state, UUID targetId) {
        TimedSource boost = state.timed.get(stableId("borrowed_time", targetId));
        return boost != null ? boost : state.timed.get(stableId("borrowed_payback", targetId));
    }

    /**
     * Returns an immutable copy of the zone ids, or an empty set when the level has no state.
     */
    public static Set<UUID> activeDilatedSources(ServerLevel level) {
        LevelState state = LEVELS.get(level.m_46472_());
        return state == null ? Set.of() : Set.copyOf(state.zones.keySet());
    }

    private static LevelState state(ServerLevel level) {
        return LEVELS.computeIfAbsent(level.m_46472_(), ignored -> new LevelState());
    }

    /**
     * Borrowed locks are not part of this emptiness test.
     */
    private static void prune(ResourceKey<Level> dimension, LevelState state) {
        if (state.timed.isEmpty() && state.zones.isEmpty() && state.appliedLiving.isEmpty()
                && state.projectiles.isEmpty()) {
            LEVELS.remove(dimension);
        }
    }

    /**
     * All per-dimension tracking in one place; every map is keyed by entity UUID except timed and
     * zones.
     */
    private static final class LevelState {
        /**
         * Timed sources keyed by stableId(kind, target); the product of all sources for a target
         * feeds reconcileLiving.
         */
        private final Map<UUID, TimedSource> timed = new HashMap<>();
        /**
         * Insertion order is creation order, which both eviction loops in createDilatedZone rely
         * on.
         */
        private final Map<UUID, DilatedZone> zones = new LinkedHashMap<>();
        /**
         * Last factor and slowFall actually applied, used to detect changes and read by
         * movementFactor and applyFallingDilation.
         */
        private final Map<UUID, AppliedLiving> appliedLiving = new HashMap<>();
        private final Map<UUID, ProjectileRecord> projectiles = new HashMap<>();
        /**
         * Borrower UUID to the root and position it is pinned to.
         */
        private final Map<UUID, BorrowedLock> borrowedLocks = new HashMap<>();
    }

    private record BorrowedLock(UUID rootId, Vec3 position) {}

    /**
     * A non-null nextKind means tickStart replaces this source on expiry with one of that kind,
     * lasting nextDurationTicks at nextFactor.
     */
    private record TimedSource(UUID id, UUID targetId, double factor, long expiresAtTick,
                               boolean slowFall, String nextKind, int nextDurationTicks, double nextFactor) {}

    private record DilatedZone(UUID id, UUID casterId, Vec3 center, double radiusSquared, long expiresAtTick,
                               double livingFactor, double projectileFactor) {}

    private record Contribution(double factor, boolean slowFall) {}

    private record AppliedLiving(double factor, boolean slowFall) {}

    /**
     * Remaining Borrowed Time carried between dimensions; remainingTicks is at least 1.
     */
    private record BorrowedTransfer(double factor, int remainingTicks, String nextKind,
                                    int nextDurationTicks, double nextFactor) {
        private static BorrowedTransfer capture(TimedSource source, long now) {
            return new BorrowedTransfer(source.factor, (int) Math.max(1L, source.expiresAtTick - now),
                    source.nextKind, source.nextDurationTicks, source.nextFactor);
        }

        private TimedSource restore(UUID targetId, long now) {
            // A non-null nextKind marks the boost, whose payback is still to come; otherwise the
            // payback itself is restored.
            String kind = nextKind == null ? "borrowed_payback" : "borrowed_time";
            UUID sourceId = stableId(kind, targetId);
            return new TimedSource(sourceId, targetId, factor,
                    now + Math.max(1, remainingTicks), factor < 1.0D,
                    nextKind, nextDurationTicks, nextFactor);
        }
    }

    /**
     * Tracks one dilated projectile. resumeVelocity is the unscaled velocity it would have without
     * dilation. The tick-start snapshot bounds this tick's scaling. begunTick and finishedTick
     * make begin and finish run once per tick; they start at Long.MIN_VALUE so they never match a
     * real tick.
     */
    private static final class ProjectileRecord {
        private final UUID entityId;
        private Vec3 resumeVelocity;
        private double factor;
        private Vec3 tickStartPosition;
        private Vec3 tickStartVelocity;
        private long begunTick = Long.MIN_VALUE;
        private long finishedTick = Long.MIN_VALUE;
        /**
         * No snapshot is taken here, so finish restores rather than scales until begin has run.
         */
        private ProjectileRecord(Entity entity, double factor) {
            this.entityId = entity.m_20148_();
            this.resumeVelocity = TemporalProjectileRecovery.canonicalVelocity(entity);
            this.factor = factor;
        }
        /**
         * The first call in a tick snapshots position and unscaled velocity, arms
         * TemporalProjectileRecovery and gives the projectile its full velocity. Its normal
         * movement therefore covers a whole step, which finish then scales down.
         */
        private void begin(Entity entity) {
            long now = entity.m_9236_().m_7654_().m_129921_();
            if (begunTick == now) {
                // Already begun this tick: re-arm with the current factor unless the tick has finished.
                if (finishedTick != now) TemporalProjectileRecovery.armDilation(
                        entity, tickStartPosition, tickStartVelocity, factor);
                return;
            }
            begunTick = now;
            resumeVelocity = TemporalProjectileRecovery.canonicalVelocity(entity);
            tickStartPosition = entity.m_20182_();
            tickStartVelocity = resumeVelocity;
            TemporalProjectileRecovery.armDilation(entity, tickStartPosition, resumeVelocity, factor);
            entity.m_20256_(resumeVelocity);
        }
        /**
         * Scales the tick's displacement and velocity change by the factor clamped to [0, 1].
         * Starting at (0, 0, 0) and moving to (2, 0, 0) with factor 0.25, the projectile is placed
         * at (0.5, 0, 0). A velocity change from (2, 0, 0) to (2, -0.05, 0) becomes a stored
         * resumeVelocity of (2, -0.0125, 0).
         */
        private void finish(Entity entity, boolean frozen) {
            long now = entity.m_9236_().m_7654_().m_129921_();
            if (finishedTick == now) return;
            finishedTick = now;
            if (tickStartPosition == null || tickStartVelocity == null) { restore(entity); return; }
            // A frozen projectile goes back to its tick-start position and keeps its stored
            // velocity, so it makes no progress this tick.
            if (frozen) {
                entity.m_6034_(tickStartPosition.f_82479_, tickStartPosition.f_82480_,
                        tickStartPosition.f_82481_);
                entity.m_20256_(resumeVelocity);
                TemporalProjectileRecovery.disarm(entity, TemporalProjectileRecovery.DILATION); return;
            }
            // Scale this tick's change in position and velocity from the tick-start snapshot.
            double clampedFactor = Math.max(0.0D, Math.min(1.0D, factor));
            Vec3 actualPosition = entity.m_20182_();
            Vec3 actualVelocity = entity.m_20184_();
            Vec3 dilatedPosition = tickStartPosition.m_82549_(
                    actualPosition.m_82546_(tickStartPosition).m_82490_(clampedFactor));
            resumeVelocity = tickStartVelocity.m_82549_(
                    actualVelocity.m_82546_(tickStartVelocity).m_82490_(clampedFactor));
            entity.m_6034_(dilatedPosition.f_82479_, dilatedPosition.f_82480_, dilatedPosition.f_82481_);
            entity.m_20256_(resumeVelocity);
            TemporalProjectileRecovery.disarm(entity, TemporalProjectileRecovery.DILATION);
        }
        /**
         * Puts back the unscaled velocity, flags it for clients and disarms the dilation hook.
         */
        private void restore(Entity entity) {
            entity.m_20256_(resumeVelocity); entity.f_19864_ = true;
            TemporalProjectileRecovery.disarm(entity, TemporalProjectileRecovery.DILATION);
        }
    }
}
