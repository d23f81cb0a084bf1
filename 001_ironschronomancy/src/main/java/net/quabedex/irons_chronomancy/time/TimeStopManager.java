/*
 * Freezes entities in place, per dimension, from three kinds of source: spherical zones,
 * single-target freezes and flat walls. Each creation method stores a source in the level's
 * LevelState, then calls reconcile and enforce. reconcile works out which entities every source
 * should cover and creates or drops the matching FreezeRecords. enforce pins each recorded entity
 * back to its anchor. tickStart expires sources, releases entities frozen past their deadline and
 * runs enforce, reconcile, enforce; tickEnd runs enforce with endPhase true so that projectiles
 * get their stored velocity back.
 */
package net.quabedex.irons_chronomancy.time;

import io.redspace.ironsspellbooks.api.entity.IMagicEntity;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.quabedex.irons_chronomancy.network.TemporalSimulationNetwork;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.registry.ModTags;

/**
 * Static-only holder; the private constructor prevents instances, and all state sits in LEVELS.
 */
public final class TimeStopManager {
    /**
     * One LevelState per dimension key. state(level) creates entries on demand; pruneEmptyLevel,
     * clearLevel and clearAll remove them. Read-only paths use get and return early on null, so
     * they never create state.
     */
    private static final Map<ResourceKey<Level>, LevelState> LEVELS = new HashMap<>();

    private TimeStopManager() {
    }

    /**
     * Added to the current server tick to form a FreezeRecord's controlDeadline, for entities with
     * a bounded control clock; tickStart releases them once that tick is reached.
     */
    public static final int MAX_CONTINUOUS_FREEZE_TICKS = 200;
    /**
     * Length of the window written into recoveringUntil after a forced release; while it lasts,
     * recovering() is true and coverageFor, reconcile and enterOrUpdate refuse to freeze the
     * entity again.
     */
    public static final int FREEZE_RECOVERY_TICKS = 60;
    /**
     * Checked after the per-caster trim in createWall, so trimming can free room first; at the cap
     * the new wall is not stored.
     */
    private static final int MAX_WALLS_PER_LEVEL = 64;

    /**
     * The radius is stored squared so that containment tests avoid a square root. Expiry is now +
     * max(1, durationTicks): a duration of 0 at tick 1000 gives 1001, so the zone lives until the
     * next tick's tickStart.
     */
    public static UUID createZone(ServerLevel level, LivingEntity caster, double radius, int durationTicks, boolean affectPlayers, boolean affectProjectiles) {
        UUID id = UUID.randomUUID();
        long expires = level.m_7654_().m_129921_() + Math.max(1, durationTicks);
        Zone zone = new Zone(id, caster.m_20148_(), caster.m_20182_(), radius * radius, expires, affectPlayers, affectProjectiles);
        // toList gives a snapshot, so removing map entries inside the loop is fine. Every zone but
        // the latest-expiring one of this caster is removed. With three existing zones, size - 2 =
        // 1 removes indices 0 and 1, which leaves at most two zones after the put; with zero or
        // one zone the loop never runs.
        List<Zone> sameCaster = state(level).zones.values().stream()
                .filter(candidate -> candidate.casterId.equals(caster.m_20148_()))
                .sorted(Comparator.comparingLong(Zone::expiresAtTick)).toList();
        for (int index = 0; index <= sameCaster.size() - 2; index++) {
            state(level).zones.remove(sameCaster.get(index).id);
        }
        state(level).zones.put(id, zone);
        level.m_6263_(null, zone.center.f_82479_, zone.center.f_82480_, zone.center.f_82481_, ModSounds.TIME_STOP_ACTIVATE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        TemporalVisuals.pulse(level, zone.center, radius);
        TemporalVisuals.timeStopBoundary(level, zone.center, radius, level.m_7654_().m_129921_(), durationTicks);
        // Reconciling and enforcing right away captures and pins entities already inside the
        // sphere in this tick, rather than at the next tickStart.
        reconcile(level);
        enforce(state(level), level, false);
        return id;
    }

    /**
     * A fresh id is returned even when the freeze is refused; in that case nothing is stored and
     * no sound or aura plays.
     */
    public static UUID freezeTarget(ServerLevel level, LivingEntity caster, LivingEntity target, int durationTicks) {
        UUID freezeId = UUID.randomUUID();
        // Refused when the target fails the m_6084_ check, is in its recovery window, is barred by
        // TemporalSafety, carries the immune tag, fails canFreezeGraph, or is a player for whom
        // m_5833_ holds.
        if (!target.m_6084_() || isControlRecovering(target) || !TemporalSafety.allowsHostileControl(caster, target)
                || target.m_6095_().m_204039_(ModTags.TIME_STOP_IMMUNE)
                || !TemporalSimulation.canFreezeGraph(target, caster.m_20148_(), true)
                || target instanceof Player player && player.m_5833_()) {
            return freezeId;
        }
        long expires = level.m_7654_().m_129921_() + Math.max(1, durationTicks);
        // Recasting on the same target replaces the caster's earlier freeze instead of stacking a
        // second one with its own expiry.
        state(level).targetFreezes.values().removeIf(existing ->
                existing.casterId.equals(caster.m_20148_()) && existing.targetId.equals(target.m_20148_()));
        // Only the target id is stored here; reconcile expands the freeze to the target's root
        // vehicle and all of its passengers.
        state(level).targetFreezes.put(freezeId, new TargetFreeze(freezeId, caster.m_20148_(), target.m_20148_(), expires));
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), ModSounds.STASIS_ACTIVATE.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
        TemporalVisuals.frozenAura(level, target, level.m_7654_().m_129921_());
        reconcile(level);
        enforce(state(level), level, false);
        return freezeId;
    }

    /**
     * Projects the caster's look vector onto the horizontal plane. When looking almost straight up
     * or down that projection has near-zero length, so +Z is used instead. After normalising, the
     * center lies distance blocks ahead and is raised by half the height. For example, a caster at
     * (0,64,0) facing +X with distance 3 and height 4 gets center (3,66,0).
     */
    public static UUID createWall(ServerLevel level, LivingEntity caster, double distance, double width, double height, int durationTicks) {
        Vec3 horizontal = new Vec3(caster.m_20154_().f_82479_, 0.0D, caster.m_20154_().f_82481_);
        if (horizontal.m_82556_() < 1.0E-6D) {
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        }
        horizontal = horizontal.m_82541_();
        Vec3 center = caster.m_20182_().m_82549_(horizontal.m_82490_(distance)).m_82520_(0.0D, height * 0.5D, 0.0D);
        UUID wallId = UUID.randomUUID();
        long expires = level.m_7654_().m_129921_() + Math.max(1, durationTicks);
        LevelState state = state(level);
        // Keeps only the caster's two latest-expiring walls (indices up to size - 3 are removed),
        // so the caster holds at most three once the new one is added.
        List<TemporalWall> casterWalls = state.walls.values().stream()
                .filter(candidate -> candidate.casterId.equals(caster.m_20148_()))
                .sorted(Comparator.comparingLong(TemporalWall::expiresAtTick)).toList();
        for (int index = 0; index <= casterWalls.size() - 3; index++) {
            state.walls.remove(casterWalls.get(index).id);
        }
        // The level-wide cap applies after the trim, so this returns the id without storing
        // anything.
        if (state.walls.size() >= MAX_WALLS_PER_LEVEL) {
            return wallId;
        }
        state(level).walls.put(wallId, new TemporalWall(wallId, caster.m_20148_(), center, horizontal, width * 0.5D, height * 0.5D, expires));
        // Clients need the wall list because walls() reads the client copy there when clipping
        // locally controlled movement.
        TemporalSimulationNetwork.syncWalls(level);
        TemporalVisuals.wall(level, center, horizontal, width * 0.5D, height * 0.5D, durationTicks);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, ModSounds.TEMPORAL_WALL_RAISE.get(), SoundSource.PLAYERS, 0.7F, 1.0F);
        reconcile(level);
        enforce(state(level), level, false);
        return wallId;
    }

    /**
     * Per-tick maintenance. The order matters: expire sources, force releases, then enforce,
     * reconcile and enforce again.
     */
    public static void tickStart(ServerLevel level) {
        LevelState state = LEVELS.get(level.m_46472_());
        if (state == null) {
            return;
        }
        long now = level.m_7654_().m_129921_();
        // A source ends once the current tick reaches its expiry, or as soon as its caster fails
        // isCasterValid, for example after leaving this level.
        state.zones.values().removeIf(zone -> now >= zone.expiresAtTick || !isCasterValid(level, zone.casterId));
        state.targetFreezes.values().removeIf(freeze -> now >= freeze.expiresAtTick || !isCasterValid(level, freeze.casterId));
        int wallCount = state.walls.size();
        state.walls.values().removeIf(wall -> now >= wall.expiresAtTick || !isCasterValid(level, wall.casterId));
        // Clients are resynced only when expiry actually removed a wall; the 20-tick resync below
        // covers drift.
        if (wallCount != state.walls.size()) TemporalSimulationNetwork.syncWalls(level);
        state.recoveringUntil.values().removeIf(until -> now >= until);
        // Releases records that have reached controlDeadline. Records for other entity kinds use
        // Long.MAX_VALUE and never trip here. The entity is put into recovery before its record is
        // removed, so the reconcile later in this tick cannot freeze it again straight away.
        Iterator<FreezeRecord> exhausted = state.frozen.values().iterator();
        while (exhausted.hasNext()) {
            FreezeRecord record = exhausted.next();
            if (now < record.controlDeadline) continue;
            Entity exhaustedEntity = level.m_8791_(record.entityId);
            state.recoveringUntil.put(record.entityId, now + FREEZE_RECOVERY_TICKS);
            exhausted.remove();
            if (exhaustedEntity != null && !exhaustedEntity.m_213877_()) record.restore(exhaustedEntity);
        }
        // Drops wall-contact cooldown entries older than 40 ticks, which keeps the map small
        // alongside the 512-entry cap in wallContact.
        state.wallContacts.values().removeIf(tick -> now - tick > 40L);
        if (now % 20L == 0L && !state.walls.isEmpty()) {
            TemporalSimulationNetwork.syncWalls(level);
        }

        // The first enforce drops records whose entity is gone and pins the rest before reconcile
        // measures positions. The second enforce pins any records that reconcile has just created
        // or changed.
        enforce(state, level, false);
        reconcile(level);
        enforce(state, level, false);
        // Boundary, wall and aura particles are emitted only every 10 ticks.
        if (now % 10L == 0L) emitZoneParticles(level, state, now);
        if (now % 10L == 0L) {
            emitWallParticles(level, state);
            emitFrozenParticles(level, state, now);
        }
        pruneEmptyLevel(level.m_46472_(), state);
    }

    /**
     * End-of-tick pass. With endPhase true, projectiles get resumeVelocity back and are disarmed,
     * and the f_19864_ flag is left untouched.
     */
    public static void tickEnd(ServerLevel level) {
        LevelState state = LEVELS.get(level.m_46472_());
        if (state == null) {
            return;
        }
        enforce(state, level, true);
    }

    /**
     * Not a pure query. When any zone or target freeze exists and covers the entity, this creates
     * or updates its FreezeRecord through enterOrUpdate, merging in sources already recorded so
     * that captures found only by reconcile are not lost.
     */
    public static boolean isFrozen(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        LevelState state = LEVELS.get(level.m_46472_());
        if (state != null && (!state.zones.isEmpty() || !state.targetFreezes.isEmpty())) {
            Set<UUID> coverage = coverageFor(entity, state);
            if (!coverage.isEmpty()) {
                FreezeRecord existing = state.frozen.get(entity.m_20148_());
                if (existing != null) {
                    coverage.addAll(existing.coveringZones);
                }
                enterOrUpdate(state, entity, coverage);
            }
        }
        FreezeRecord record = state == null ? null : state.frozen.get(entity.m_20148_());
        // Also reports frozen when the entity returned by m_20201_ differs from this one and is
        // itself frozen.
        return (record != null && !record.coveringZones.isEmpty()) || (entity.m_20201_() != entity && isFrozen(entity.m_20201_()));
    }

    /**
     * Restores the entity if it was frozen and drops freezes aimed at it. It also ends every
     * source it cast and clears its recovery entry, then reconciles so that entities held by those
     * sources are released.
     */
    public static void onEntityLeft(ServerLevel level, Entity entity) {
        LevelState state = LEVELS.get(level.m_46472_());
        if (state == null) {
            return;
        }
        FreezeRecord record = state.frozen.remove(entity.m_20148_());
        if (record != null && !entity.m_213877_()) {
            record.restore(entity);
        }
        state.targetFreezes.values().removeIf(target -> target.targetId.equals(entity.m_20148_()));
        endZonesOwnedBy(state, entity.m_20148_());
        state.recoveringUntil.remove(entity.m_20148_());
        reconcile(level);
        TemporalSimulationNetwork.syncWalls(level);
        pruneEmptyLevel(level.m_46472_(), state);
    }

    /**
     * Public variant that also resyncs walls, reconciles to release entities the removed sources
     * held, and prunes the level.
     */
    public static void endZonesOwnedBy(ServerLevel level, UUID caster) {
        LevelState state = LEVELS.get(level.m_46472_());
        if (state == null) {
            return;
        }
        endZonesOwnedBy(state, caster);
        TemporalSimulationNetwork.syncWalls(level);
        reconcile(level);
        pruneEmptyLevel(level.m_46472_(), state);
    }

    /**
     * Works from an id alone, so the restore happens only if the entity can still be looked up in
     * this level.
     */
    public static void dropEntity(ServerLevel level, UUID entityId) {
        LevelState state = LEVELS.get(level.m_46472_());
        if (state == null) return;
        FreezeRecord record = state.frozen.remove(entityId);
        Entity entity = level.m_8791_(entityId);
        if (record != null && entity != null && !entity.m_213877_()) record.restore(entity);
        state.targetFreezes.values().removeIf(target -> target.targetId.equals(entityId));
        endZonesOwnedBy(state, entityId);
        TemporalSimulationNetwork.syncWalls(level);
        reconcile(level);
        pruneEmptyLevel(level.m_46472_(), state);
    }

    /**
     * Like onEntityLeft, but without reconciling and without clearing the recovery entry; entities
     * held by the ended sources are released at the next reconcile.
     */
    public static void releaseEntity(ServerLevel level, Entity entity) {
        LevelState state = LEVELS.get(level.m_46472_());
        if (state == null) return;
        FreezeRecord record = state.frozen.remove(entity.m_20148_());
        if (record != null && !entity.m_213877_()) record.restore(entity);
        state.targetFreezes.values().removeIf(target -> target.targetId.equals(entity.m_20148_()));
        endZonesOwnedBy(state, entity.m_20148_());
        TemporalSimulationNetwork.syncWalls(level);
        pruneEmptyLevel(level.m_46472_(), state);
    }

    /**
     * The state is removed from LEVELS first, so any later lookup sees no state. Every frozen
     * entity still found in the level is restored before all maps are cleared and clients receive
     * the now-empty wall list.
     */
    public static void clearLevel(ServerLevel level) {
        LevelState state = LEVELS.remove(level.m_46472_());
        if (state == null) return;
        for (FreezeRecord record : state.frozen.values()) {
            Entity entity = level.m_8791_(record.entityId);
            if (entity != null && !entity.m_213877_()) record.restore(entity);
        }
        state.frozen.clear();
        state.zones.clear();
        state.targetFreezes.clear();
        state.walls.clear();
        state.recoveringUntil.clear();
        state.wallContacts.clear();
        TemporalSimulationNetwork.syncWalls(level);
    }

    /**
     * Moves a frozen entity's anchor and resume velocity to the new values, so enforce holds it at
     * the relocated position instead of pulling it back.
     */
    public static void onTemporalRelocation(ServerLevel level, Entity entity, Vec3 position, Vec3 velocity) {
        TemporalModifierManager.onTemporalRelocation(entity);
        LevelState state = LEVELS.get(level.m_46472_());
        FreezeRecord record = state == null ? null : state.frozen.get(entity.m_20148_());
        if (record != null) {
            record.anchor = position;
            record.resumeVelocity = velocity;
            TemporalSimulationNetwork.sync(entity, true, position);
        }
    }

    /**
     * Restores each given level's frozen entities, then empties LEVELS, including states of levels
     * not passed in.
     */
    public static void clearAll(Iterable<ServerLevel> levels) {
        for (ServerLevel level : levels) {
            clearLevel(level);
        }
        LEVELS.clear();
    }

    /**
     * Freezes a newly added entity at once if it spawns inside coverage. A projectile's travel
     * segment for the coming tick is tested against zones and walls. When a zone's sphere captures
     * it, it freezes where it is; when only a wall does, its anchor becomes the wall contact
     * point.
     */
    public static void onEntityJoined(ServerLevel level, Entity entity) {
        LevelState state = LEVELS.get(level.m_46472_());
        if (state == null || entity.m_213877_()) return;
        Set<UUID> coverage = coverageFor(entity, state);
        Vec3 trajectoryAnchor = null;
        if (entity instanceof Projectile projectile && !entity.m_6095_().m_204039_(ModTags.TIME_STOP_PROJECTILE_IMMUNE)) {
            Vec3 velocity = TemporalModifierManager.projectileTravelBudget(entity);
            boolean bySphere = false;
            for (Zone zone : state.zones.values()) {
                if (eligible(entity, zone) && segmentIntersectsZone(entity, velocity, zone)) {
                    coverage.add(zone.id);
                    bySphere = true;
                }
            }
            WallCapture capture = closestWallCapture(projectile, velocity, state);
            if (capture != null) {
                coverage.add(capture.wallId);
                if (!bySphere) trajectoryAnchor = capture.anchor;
            }
        }
        if (!coverage.isEmpty()) {
            enterOrUpdate(state, entity, coverage, trajectoryAnchor);
            FreezeRecord record = state.frozen.get(entity.m_20148_());
            if (record != null) enforceRecord(entity, record, false);
        }
    }

    /**
     * Recomputes the desired coverage (entity id to source ids) in four passes — zones, target
     * freezes, retained projectiles and projectile sweeps — then diffs that against state.frozen,
     * releasing, updating or creating records.
     */
    private static void reconcile(ServerLevel level) {
        LevelState state = LEVELS.get(level.m_46472_());
        if (state == null) return;
        Map<UUID, Set<UUID>> desired = new HashMap<>();
        Map<UUID, Entity> desiredEntities = new HashMap<>();
        Map<UUID, Vec3> projectileAnchors = new HashMap<>();

        // A cube around the sphere narrows the query, and the squared distance check then keeps
        // only true containment. Each hit expands to its root vehicle and passengers, so riders
        // and mounts freeze together; members in recovery are skipped.
        for (Zone zone : state.zones.values()) {
            double radius = Math.sqrt(zone.radiusSquared);
            AABB bounds = new AABB(zone.center, zone.center).m_82400_(radius);
            for (Entity entity : level.m_6249_(null, bounds, candidate -> eligible(candidate, zone))) {
                if (entity.m_20238_(zone.center) <= zone.radiusSquared) {
                    for (Entity member : graphMembers(entity)) {
                        if (recovering(state, member)) continue;
                        desired.computeIfAbsent(member.m_20148_(), ignored -> new HashSet<>()).add(zone.id);
                        desiredEntities.put(member.m_20148_(), member);
                    }
                }
            }
        }

        // Target freezes cover the target's root vehicle and all of its indirect passengers.
        // Unlike graphMembers, this list has no 65-member limit.
        for (TargetFreeze targetFreeze : state.targetFreezes.values()) {
            Entity target = level.m_8791_(targetFreeze.targetId);
            if (!(target instanceof LivingEntity living) || !living.m_6084_()
                    || !TemporalSimulation.canFreezeGraph(target, targetFreeze.casterId, true)) {
                continue;
            }
            List<Entity> graph = new ArrayList<>();
            graph.add(target.m_20201_());
            target.m_20201_().m_146897_().forEach(graph::add);
            for (Entity entity : graph) {
                if (recovering(state, entity)) continue;
                desired.computeIfAbsent(entity.m_20148_(), ignored -> new HashSet<>()).add(targetFreeze.id);
                desiredEntities.put(entity.m_20148_(), entity);
            }
        }

        // Projectiles that are already frozen keep each recorded source that still exists and
        // still applies to them. This keeps a projectile anchored at a wall, or swept into a
        // sphere, frozen even though it now sits outside the zone or off the sweep.
        for (FreezeRecord record : state.frozen.values()) {
            Entity retained = level.m_8791_(record.entityId);
            if (!(retained instanceof Projectile projectile) || retained.m_213877_()) continue;
            for (UUID sourceId : record.coveringZones) {
                Zone source = state.zones.get(sourceId);
                TemporalWall wall = state.walls.get(sourceId);
                projectile.m_19749_();
                boolean zoneEligible = source != null && eligible(projectile, source);
                boolean wallEligible = wall != null && !projectile.m_6095_().m_204039_(ModTags.TIME_STOP_PROJECTILE_IMMUNE)
                        && wallAffects(projectile, wall);
                if (zoneEligible || wallEligible) {
                    desired.computeIfAbsent(record.entityId, ignored -> new HashSet<>()).add(sourceId);
                    desiredEntities.put(record.entityId, retained);
                }
            }
        }

        // The projectile sweep runs only when some source can capture projectiles. It skips
        // projectiles whose record still has a live source, so that the retention pass alone
        // decides their coverage.
        if (!state.walls.isEmpty() || state.zones.values().stream().anyMatch(zone -> zone.affectProjectiles)) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof Projectile && !entity.m_213877_()) {
                    FreezeRecord existing = state.frozen.get(entity.m_20148_());
                    if (existing != null && hasActiveCoverSource(existing, state)) continue;
                    Vec3 velocity = TemporalModifierManager.projectileTravelBudget(entity);
                    boolean bySphere = false;
                    for (Zone zone : state.zones.values()) {
                        if (eligible(entity, zone) && segmentIntersectsZone(entity, velocity, zone)) {
                            desired.computeIfAbsent(entity.m_20148_(), ignored -> new HashSet<>()).add(zone.id);
                            desiredEntities.put(entity.m_20148_(), entity);
                            bySphere = true;
                        }
                    }
                    WallCapture capture = closestWallCapture((Projectile) entity, velocity, state);
                    if (capture != null) {
                        desired.computeIfAbsent(entity.m_20148_(), ignored -> new HashSet<>()).add(capture.wallId);
                        desiredEntities.put(entity.m_20148_(), entity);
                        if (!bySphere) projectileAnchors.put(entity.m_20148_(), capture.anchor);
                    }
                }
            }
        }

        // Records with no desired coverage are restored and removed. Records with coverage and a
        // usable entity get the new source set and, when the sweep found a wall capture, the new
        // anchor. The rest are removed without a restore.
        Iterator<Map.Entry<UUID, FreezeRecord>> current = state.frozen.entrySet().iterator();
        while (current.hasNext()) {
            Map.Entry<UUID, FreezeRecord> entry = current.next();
            Set<UUID> coverage = desired.remove(entry.getKey());
            Entity cachedEntity = desiredEntities.get(entry.getKey());
            if (coverage == null || coverage.isEmpty()) {
                Entity exited = cachedEntity != null ? cachedEntity : level.m_8791_(entry.getKey());
                if (exited != null && !exited.m_213877_()) {
                    // Only entities with a bounded control clock get a recovery window, matching
                    // the kinds that receive a finite controlDeadline.
                    if (hasBoundedControlClock(exited)) {
                        state.recoveringUntil.put(exited.m_20148_(), (long) level.m_7654_().m_129921_() + FREEZE_RECOVERY_TICKS);
                    }
                    entry.getValue().restore(exited);
                }
                current.remove();
            } else if (cachedEntity != null && !cachedEntity.m_213877_()
                    && (!(cachedEntity instanceof LivingEntity living) || living.m_6084_())) {
                if (!entry.getValue().coveringZones.equals(coverage)) {
                    entry.getValue().coveringZones = Set.copyOf(coverage);
                }
                Vec3 trajectoryAnchor = projectileAnchors.get(entry.getKey());
                if (trajectoryAnchor != null) entry.getValue().anchor = trajectoryAnchor;
            } else {
                current.remove();
            }
        }

        // Whatever remains in desired had no record yet; enterOrUpdate creates one unless the
        // entity is recovering.
        for (Map.Entry<UUID, Set<UUID>> entry : desired.entrySet()) {
            Entity entity = desiredEntities.get(entry.getKey());
            if (entity != null && !entity.m_213877_()) {
                enterOrUpdate(state, entity, entry.getValue(), projectileAnchors.get(entry.getKey()));
            }
        }
    }

    private static void enterOrUpdate(LevelState state, Entity entity, Set<UUID> coverage) {
        enterOrUpdate(state, entity, coverage, null);
    }

    /**
     * Existing records only have their source set replaced. A new record captures position,
     * velocity, rotation and fall distance, cancels any cast in progress and tells clients the
     * entity is frozen. A wall-anchored capture also raises a contact for each wall in its
     * coverage.
     */
    private static void enterOrUpdate(LevelState state, Entity entity, Set<UUID> coverage, Vec3 trajectoryAnchor) {
        if (recovering(state, entity)) return;
        FreezeRecord existing = state.frozen.get(entity.m_20148_());
        if (existing != null) {
            if (!existing.coveringZones.equals(coverage)) existing.coveringZones = Set.copyOf(coverage);
            return;
        }
        FreezeRecord record = FreezeRecord.capture(entity, coverage, trajectoryAnchor);
        state.frozen.put(entity.m_20148_(), record);
        interruptActiveCast(entity);
        TemporalSimulationNetwork.sync(entity, true, record.anchor);
        if (trajectoryAnchor != null) {
            for (UUID sourceId : coverage) {
                TemporalWall source = state.walls.get(sourceId);
                if (source != null) wallContact((ServerLevel) entity.m_9236_(), entity, source, record.anchor);
            }
        }
    }

    /**
     * Players are cancelled through the spellbook utilities only when their magic data reports
     * casting; other casters go through IMagicEntity.
     */
    private static void interruptActiveCast(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            MagicData data = MagicData.getPlayerMagicData(player);
            if (data.isCasting()) Utils.serverSideCancelCast(player, true);
        } else if (entity instanceof IMagicEntity caster && caster.isCasting()) {
            caster.cancelCast();
        }
    }

    /**
     * Records whose entity cannot be found, or fails the m_213877_ or m_6084_ checks, are dropped
     * here without a restore.
     */
    private static void enforce(LevelState state, ServerLevel level, boolean endPhase) {
        Iterator<FreezeRecord> iterator = state.frozen.values().iterator();
        while (iterator.hasNext()) {
            FreezeRecord record = iterator.next();
            Entity entity = level.m_8791_(record.entityId);
            if (entity == null || entity.m_213877_() || entity instanceof LivingEntity living && !living.m_6084_()) {
                iterator.remove();
                continue;
            }
            enforceRecord(entity, record, endPhase);
        }
    }

    /**
     * Players are teleported back only when more than 0.001 blocks off their anchor (squared
     * distance over 1e-6), using f_8906_ when it is present. Players and ordinary entities have
     * resumeVelocity reapplied while their position is held. Projectiles get zero velocity and an
     * armed recovery in the start phase, then the stored velocity back and a disarm in the end
     * phase.
     */
    private static void enforceRecord(Entity entity, FreezeRecord record, boolean endPhase) {
        if (entity instanceof ServerPlayer player) {
            if (player.m_20182_().m_82557_(record.anchor) > 1.0E-6D) {
                TemporalSimulation.relocate(() -> {
                    if (player.f_8906_ != null) {
                        player.f_8906_.m_9774_(record.anchor.f_82479_, record.anchor.f_82480_, record.anchor.f_82481_, player.m_146908_(), player.m_146909_());
                    } else {
                        player.m_146884_(record.anchor);
                    }
                });
            }
            player.m_20256_(record.resumeVelocity);
            player.f_19789_ = record.fallDistance;
            if (!endPhase) player.f_19864_ = true;
        } else if (entity instanceof Projectile) {
            TemporalSimulation.relocate(() -> entity.m_6034_(record.anchor.f_82479_, record.anchor.f_82480_, record.anchor.f_82481_));
            if (endPhase) {
                entity.m_20256_(record.resumeVelocity);
                TemporalProjectileRecovery.disarm(entity, TemporalProjectileRecovery.FREEZE);
            } else {
                TemporalProjectileRecovery.arm(entity, TemporalProjectileRecovery.FREEZE, record.resumeVelocity, record.anchor, record.yRot, record.xRot);
                entity.m_20256_(Vec3.f_82478_);
            }
            entity.m_146922_(record.yRot); entity.m_146926_(record.xRot);
            entity.f_19789_ = record.fallDistance; if (!endPhase) entity.f_19864_ = true;
        } else {
            TemporalSimulation.relocate(() -> entity.m_6034_(record.anchor.f_82479_, record.anchor.f_82480_, record.anchor.f_82481_));
            entity.m_20256_(record.resumeVelocity);
            entity.m_146922_(record.yRot);
            entity.m_146926_(record.xRot);
            entity.f_19789_ = record.fallDistance;
            if (!endPhase) {
                entity.f_19864_ = true;
            }
        }
    }

    /**
     * Zones count when any root-vehicle member lies in the sphere. Target freezes count when this
     * entity shares a root vehicle with the alive target. The result is empty while the entity is
     * recovering.
     */
    private static Set<UUID> coverageFor(Entity entity, LevelState state) {
        Set<UUID> result = new HashSet<>();
        if (recovering(state, entity)) return result;
        for (Zone zone : state.zones.values()) {
            if (eligible(entity, zone) && graphTouchesZone(entity, zone)) {
                result.add(zone.id);
            }
        }
        for (TargetFreeze freeze : state.targetFreezes.values()) {
            if (entity.m_9236_() instanceof ServerLevel level
                    && level.m_8791_(freeze.targetId) instanceof LivingEntity target
                    && target.m_6084_() && target.m_20201_() == entity.m_20201_()
                    && TemporalSimulation.canFreezeGraph(entity, freeze.casterId, true)) {
                result.add(freeze.id);
            }
        }
        return result;
    }

    /**
     * Sweeps the projectile's box along movement. The contact fraction gives the intersection, and
     * the anchor is pulled back 0.0001 along the direction of travel. For example, start (0,0,0),
     * movement (2,0,0) and fraction 0.5 give intersection (1,0,0) and anchor (0.9999,0,0). No
     * capture is made if something is hit first.
     */
    private static WallCapture wallCapture(Projectile projectile, Vec3 movement, TemporalWall wall) {
        Vec3 start = projectile.m_20182_();
        TemporalWallGeometry.Contact contact = TemporalWallGeometry.sweep(projectile.m_20191_(), movement, wall.center, wall.normal, wall.halfWidth, wall.halfHeight);
        if (contact == null) return null;
        double fraction = contact.fraction();
        Vec3 intersection = start.m_82549_(movement.m_82490_(fraction));
        if (hasEarlierCollision(projectile, movement, intersection)) return null;
        return new WallCapture(wall.id, intersection.m_82546_(movement.m_82541_().m_82490_(0.0001D)), fraction);
    }

    /**
     * Of all walls that affect this projectile, keeps the capture with the smallest travel
     * fraction, that is, the wall reached first.
     */
    private static WallCapture closestWallCapture(Projectile projectile, Vec3 movement, LevelState state) {
        if (projectile.m_6095_().m_204039_(ModTags.TIME_STOP_PROJECTILE_IMMUNE)) return null;
        WallCapture best = null;
        for (TemporalWall wall : state.walls.values()) {
            projectile.m_19749_();
            if (!wallAffects(projectile, wall)) continue;
            WallCapture candidate = wallCapture(projectile, movement, wall);
            if (candidate != null && (best == null || candidate.travelFraction < best.travelFraction)) best = candidate;
        }
        return best;
    }

    /**
     * Counts an earlier collision when the level is not a ServerLevel or the loaded-trace fraction
     * is below 1. It then traces blocks toward the wall point, then entities up to the block hit,
     * ignoring the owner and anything where m_20365_(owner) holds. The 1e-6 tolerance stops a hit
     * exactly at the wall point from counting as earlier.
     */
    private static boolean hasEarlierCollision(Projectile projectile, Vec3 movement, Vec3 wallEnd) {
        Vec3 start = projectile.m_20182_();
        Vec3 end = wallEnd;
        if (!(projectile.m_9236_() instanceof ServerLevel level) ||
                TemporalSafety.loadedTraceFraction(level, start, end) < 1.0D) return true;
        HitResult block = projectile.m_9236_().m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        Vec3 blockHit = block.m_6662_() == HitResult.Type.MISS ? end : block.m_82450_();
        Entity owner = projectile.m_19749_();
        EntityHitResult entityHit = ProjectileUtil.m_37287_(projectile, start, blockHit,
                projectile.m_20191_().m_82369_(end.m_82546_(start)).m_82400_(1.0D),
                candidate -> candidate.m_271807_() && candidate != owner && (owner == null || !candidate.m_20365_(owner)),
                start.m_82557_(blockHit));
        HitResult first = entityHit != null ? entityHit : block;
        return first.m_6662_() != HitResult.Type.MISS && start.m_82557_(first.m_82450_()) + 1.0E-6D < start.m_82557_(wallEnd);
    }

    /**
     * True if any recorded source still exists among zones, target freezes or walls.
     */
    private static boolean hasActiveCoverSource(FreezeRecord record, LevelState state) {
        for (UUID sourceId : record.coveringZones) {
            if (state.zones.containsKey(sourceId) || state.targetFreezes.containsKey(sourceId) || state.walls.containsKey(sourceId)) return true;
        }
        return false;
    }

    /**
     * Remaining lifetime is passed as at least 1 tick, so a zone expiring this tick still draws.
     */
    private static void emitZoneParticles(ServerLevel level, LevelState state, long now) {
        for (Zone zone : state.zones.values()) {
            TemporalVisuals.timeStopBoundary(level, zone.center, Math.sqrt(zone.radiusSquared), now, (int) Math.max(1L, zone.expiresAtTick - now));
        }
    }

    /**
     * Skipped when m_6907_ is empty. Non-priority entities share a budget of 24 auras per call,
     * while players and entities held by a target freeze are always drawn. Entities that are
     * neither alive living entities nor projectiles draw nothing and use no budget.
     */
    private static void emitFrozenParticles(ServerLevel level, LevelState state, long now) {
        if (level.m_6907_().isEmpty()) return;
        int budget = 24;
        for (FreezeRecord record : state.frozen.values()) {
            Entity entity = level.m_8791_(record.entityId);
            if (entity == null || !TemporalVisuals.hasViewer(level, entity)) continue;
            boolean priority = entity instanceof Player || record.coveringZones.stream().anyMatch(state.targetFreezes::containsKey);
            if (!priority && budget <= 0) continue;
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                TemporalVisuals.frozenAura(level, living, now);
            } else if (entity instanceof Projectile) {
                TemporalVisuals.projectileHold(level, entity, now);
            } else {
                continue;
            }
            if (!priority) budget--;
        }
    }

    private static void emitWallParticles(ServerLevel level, LevelState state) {
        long now = level.m_7654_().m_129921_();
        for (TemporalWall wall : state.walls.values()) {
            TemporalVisuals.wall(level, wall.center, wall.normal, wall.halfWidth, wall.halfHeight,
                    (int) Math.max(1L, wall.expiresAtTick - now));
        }
    }

    /**
     * Tests the start point, then the point of segment start → start+movement closest to the
     * center. For example, start (-5,0,0), movement (10,0,0), center (0,3,0), radiusSquared 16: t
     * = 50/100 = 0.5, closest (0,0,0), distance² 9 ≤ 16, so true. Near-zero movement only uses the
     * start test.
     */
    private static boolean segmentIntersectsZone(Entity entity, Vec3 movement, Zone zone) {
        Vec3 start = entity.m_20182_();
        if (start.m_82557_(zone.center) <= zone.radiusSquared) return true;
        double length2 = movement.m_82556_();
        if (length2 < 1.0E-12D) return false;
        double t = zone.center.m_82546_(start).m_82526_(movement) / length2;
        t = Math.max(0.0D, Math.min(1.0D, t));
        Vec3 closest = start.m_82549_(movement.m_82490_(t));
        return closest.m_82557_(zone.center) <= zone.radiusSquared;
    }

    /**
     * Returns the root vehicle plus its passengers, capped at 65 entries (vehicle plus 64
     * passengers).
     */
    private static List<Entity> graphMembers(Entity entity) {
        Entity vehicle = entity.m_20201_();
        if (!vehicle.m_20160_()) return List.of(vehicle);
        List<Entity> members = new ArrayList<>();
        members.add(vehicle);
        for (Entity passenger : vehicle.m_146897_()) {
            if (members.size() >= 65) break;
            members.add(passenger);
        }
        return members;
    }

    private static boolean graphTouchesZone(Entity entity, Zone zone) {
        for (Entity member : graphMembers(entity)) {
            if (member.m_20238_(zone.center) <= zone.radiusSquared) return true;
        }
        return false;
    }

    /**
     * Rejects the caster itself, immune-tagged entities, graphs canFreezeGraph refuses, and
     * entities in recovery. Players also need affectPlayers, m_5833_ false and hostile control
     * allowed. Projectiles need affectProjectiles, no projectile-immune tag and an owner other
     * than the caster. Living entities must pass m_6084_, and the other accepted kinds are TNT,
     * items, falling blocks, boats and minecarts.
     */
    private static boolean eligible(Entity entity, Zone zone) {
        if (entity.m_20148_().equals(zone.casterId) || entity.m_6095_().m_204039_(ModTags.TIME_STOP_IMMUNE)
                || !TemporalSimulation.canFreezeGraph(entity, zone.casterId, zone.affectPlayers) || entity.m_9236_() instanceof ServerLevel level
                && LEVELS.get(level.m_46472_()) != null && recovering(LEVELS.get(level.m_46472_()), entity)) {
            return false;
        }
        if (entity instanceof Player player) {
            return zone.affectPlayers && !player.m_5833_() && entity.m_9236_() instanceof ServerLevel level && TemporalSafety.allowsHostileControl(level, zone.casterId, entity);
        }
        if (entity instanceof Projectile projectile) { return zone.affectProjectiles && !entity.m_6095_().m_204039_(ModTags.TIME_STOP_PROJECTILE_IMMUNE)
                 && (projectile.m_19749_() == null || !projectile.m_19749_().m_20148_().equals(zone.casterId)); }
        return entity instanceof LivingEntity && entity.m_6084_() || entity instanceof PrimedTnt || entity instanceof ItemEntity
                || entity instanceof FallingBlockEntity || entity instanceof Boat || entity instanceof AbstractMinecart;
    }

    /**
     * A caster that this level's lookup cannot find, or that fails the alive, removed or spectator
     * checks, ends its sources at the next tickStart.
     */
    private static boolean isCasterValid(ServerLevel level, UUID casterId) {
        Entity caster = level.m_8791_(casterId);
        return caster instanceof LivingEntity living && living.m_6084_() && !living.m_213877_()
                && (!(living instanceof Player player) || !player.m_5833_());
    }

    /**
     * Removes only the source entries; callers must resync walls and reconcile to release the
     * entities they held.
     */
    private static void endZonesOwnedBy(LevelState state, UUID casterId) {
        state.zones.values().removeIf(zone -> zone.casterId.equals(casterId));
        state.targetFreezes.values().removeIf(freeze -> freeze.casterId.equals(casterId));
        state.walls.values().removeIf(wall -> wall.casterId.equals(casterId));
    }

    /**
     * Side-effect-free check for an existing record, unlike isFrozen, which may create one and
     * also looks at the vehicle.
     */
    public static boolean hasFreezeRecord(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return false;
        LevelState state = LEVELS.get(level.m_46472_());
        return state != null && state.frozen.containsKey(entity.m_20148_());
    }

    /**
     * Public form of recovering; false off the server or when the level has no state.
     */
    public static boolean isControlRecovering(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return false;
        LevelState state = LEVELS.get(level.m_46472_());
        return state != null && recovering(state, entity);
    }

    /**
     * Also true when the root vehicle is recovering, so riders inherit their mount's window. The
     * cast means it must only be called for entities in a ServerLevel.
     */
    private static boolean recovering(LevelState state, Entity entity) {
        long now = ((ServerLevel) entity.m_9236_()).m_7654_().m_129921_();
        return state.recoveringUntil.getOrDefault(entity.m_20148_(), 0L) > now
                || state.recoveringUntil.getOrDefault(entity.m_20201_().m_20148_(), 0L) > now;
    }

    /**
     * On the client, returns the synced client list; on the server, an immutable snapshot, or an
     * empty list when the level has no state.
     */
    public static List<TemporalWall> walls(Level level) {
        if (level.f_46443_) return TemporalSimulation.clientWalls(level);
        LevelState state = LEVELS.get(level.m_46472_());
        return state == null ? List.of() : List.copyOf(state.walls.values());
    }

    /**
     * Projectiles are judged by their owner when they have one. On the server the caster must be
     * loadable, and walls ignore any group in which the responsible entity, the root vehicle or
     * any passenger is allied with the caster or not open to hostile control by it.
     */
    public static boolean wallAffects(Entity entity, TemporalWall wall) {
        if (entity == null || entity.m_213877_() || entity.m_20148_().equals(wall.casterId)
                || entity.m_6095_().m_204039_(ModTags.TIME_STOP_IMMUNE) || entity instanceof Player spectator && spectator.m_5833_()) return false;
        Entity responsible = entity instanceof Projectile projectile && projectile.m_19749_() != null
                ? projectile.m_19749_() : entity;
        if (responsible.m_20148_().equals(wall.casterId)) return false;
        if (entity.m_9236_() instanceof ServerLevel level) {
            Entity caster = level.m_8791_(wall.casterId);
            if (caster == null || TemporalSimulation.allied(caster, responsible)
                    || !TemporalSafety.allowsHostileControl(caster, responsible)) return false;
            Entity vehicle = entity.m_20201_();
            if (TemporalSimulation.allied(caster, vehicle)) return false;
            for (Entity passenger : vehicle.m_146897_()) {
                if (TemporalSimulation.allied(caster, passenger) || !TemporalSafety.allowsHostileControl(caster, passenger)) return false;
            }
        }
        return true;
    }

    /**
     * Clips only non-passenger living entities, boats, minecarts and vehicles, and on the client
     * only those m_6109_ reports as locally controlled. Up to four rounds find the earliest
     * contact over all affecting walls and graph members and slide the remaining movement along
     * it, stopping early when a slide no longer changes it.
     */
    public static Vec3 clipWallMovement(Entity entity, Vec3 movement, boolean emitContact) {
        if (entity.m_20159_()) return movement;
        if (!(entity instanceof LivingEntity) && !(entity instanceof Boat) && !(entity instanceof AbstractMinecart)
                && !entity.m_20160_()) return movement;
        if (!Double.isFinite(movement.m_82556_()) || movement.m_82556_() < 1.0E-14D) return movement;
        if (entity.m_9236_().f_46443_ && !entity.m_6109_()) return movement;
        List<TemporalWall> targetWalls = walls(entity.m_9236_());
        Vec3 remaining = movement;
        for (int depth = 0; depth < 4; depth++) {
            TemporalWallGeometry.Contact nearest = null;
            TemporalWall nearestWall = null;
            for (TemporalWall wall : targetWalls) {
                if (!wallAffects(entity, wall)) continue;
                for (Entity member : graphMembers(entity)) {
                    TemporalWallGeometry.Contact contact = TemporalWallGeometry.sweep(member.m_20191_(),
                            remaining, wall.center, wall.normal, wall.halfWidth, wall.halfHeight);
                    if (contact != null && (nearest == null || contact.fraction() < nearest.fraction())) {
                        nearest = contact;
                        nearestWall = wall;
                    }
                }
            }
            if (nearest == null) break;
            // The contact point is measured from this entity's own position, even when the
            // earliest contact came from another member of the graph.
            Vec3 contactPosition = entity.m_20182_().m_82549_(remaining.m_82490_(nearest.fraction()));
            Vec3 next = nearest.slide(remaining);
            if (next.m_82557_(remaining) < 1.0E-14D) {
                break;
            }
            remaining = next;
            if (emitContact && entity.m_9236_() instanceof ServerLevel level) {
                wallContact(level, entity, nearestWall, contactPosition);
            }
        }
        return remaining;
    }

    /**
     * Builds a box of the mob's size (m_20205_ halved as the horizontal radius, m_20206_ tall)
     * centred on the node's block, and reports blocked when it overlaps any wall that affects the
     * mob.
     */
    public static boolean wallBlocksNode(Mob mob, int x, int y, int z) {
        double radius = mob.m_20205_() * 0.5D;
        AABB box = new AABB(x + 0.5D - radius, y, z + 0.5D - radius,
                x + 0.5D + radius, y + mob.m_20206_(), z + 0.5D + radius);
        for (TemporalWall wall : walls(mob.m_9236_())) {
            if (wallAffects(mob, wall) && TemporalWallGeometry.overlaps(box, wall.center, wall.normal, wall.halfWidth, wall.halfHeight)) return true;
        }
        return false;
    }

    /**
     * Throttled three ways: a 10-tick cooldown per wall and entity pair (the -100 default lets the
     * first contact through), at most 8 contacts per level per tick, and at most 512 tracked
     * pairs. Mobs have their navigation interrupted; the sound plays only if the posted event is
     * not cancelled.
     */
    private static void wallContact(ServerLevel level, Entity entity, TemporalWall wall, Vec3 position) {
        LevelState state = LEVELS.get(level.m_46472_());
        if (state == null) return;
        long now = level.m_7654_().m_129921_();
        WallContactKey key = new WallContactKey(wall.id, entity.m_20148_());
        if (now - state.wallContacts.getOrDefault(key, -100L) < 10L) return;
        if (state.contactBudgetTick != now) {
            state.contactBudgetTick = now; state.contactsThisTick = 0;
        }
        if (state.contactsThisTick >= 8) return;
        if (state.wallContacts.size() >= 512 && !state.wallContacts.containsKey(key)) return;
        state.contactsThisTick++;
        state.wallContacts.put(key, now);
        if (entity instanceof Mob mob) mob.m_21573_().m_26569_();
        TemporalWallContactEvent event = new TemporalWallContactEvent(wall.id, wall.casterId, entity, position);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_,
                    ModSounds.TIME_FREEZE.get(), SoundSource.PLAYERS, 0.35F, 1.25F);
        }
    }

    /**
     * Cooldown key: one entry per wall and entity pair.
     */
    private record WallContactKey(UUID wall, UUID entity) {}

    /**
     * Creating accessor, used only by paths that add sources.
     */
    private static LevelState state(ServerLevel level) {
        return LEVELS.computeIfAbsent(level.m_46472_(), ignored -> new LevelState());
    }

    /**
     * wallContacts is not checked, so a level whose only state is cooldown entries is still
     * removed.
     */
    private static void pruneEmptyLevel(ResourceKey<Level> dimension, LevelState state) {
        if (state.zones.isEmpty() && state.targetFreezes.isEmpty() && state.walls.isEmpty()
                && state.frozen.isEmpty() && state.recoveringUntil.isEmpty()) LEVELS.remove(dimension);
    }

    /**
     * Mutable per-dimension state. frozen is keyed by entity id, and its records list the ids of
     * zones, target freezes or walls that cover them.
     */
    private static final class LevelState {
        private final Map<UUID, Zone> zones = new HashMap<>();
        private final Map<UUID, TargetFreeze> targetFreezes = new HashMap<>();
        private final Map<UUID, TemporalWall> walls = new HashMap<>();
        private final Map<UUID, FreezeRecord> frozen = new HashMap<>();
        private final Map<UUID, Long> recoveringUntil = new HashMap<>();
        private final Map<WallContactKey, Long> wallContacts = new HashMap<>();
        /**
         * Starts at Long.MIN_VALUE so that the first wallContact call always resets the per-tick
         * counter.
         */
        private long contactBudgetTick = Long.MIN_VALUE;
        private int contactsThisTick;
    }

    /**
     * Holds the squared radius; the radius is recovered with Math.sqrt where particles or bounding
     * boxes need it.
     */
    private record Zone(UUID id, UUID casterId, Vec3 center, double radiusSquared, long expiresAtTick,
                        boolean affectPlayers, boolean affectProjectiles) {
    }

    private record TargetFreeze(UUID id, UUID casterId, UUID targetId, long expiresAtTick) {
    }

    /**
     * Public because walls() exposes it to movement and pathing code. The normal is the caster's
     * horizontal facing, normalised, and the extents are halves of the requested width and height.
     */
    public record TemporalWall(UUID id, UUID casterId, Vec3 center, Vec3 normal, double halfWidth,
                               double halfHeight, long expiresAtTick) {
    }

    /**
     * travelFraction is the part of the tick's movement covered before contact, which is used to
     * pick the nearest wall.
     */
    private record WallCapture(UUID wallId, Vec3 anchor, double travelFraction) {
    }

    /**
     * Entity kinds that get a finite freeze deadline and a recovery window; other kinds may stay
     * frozen as long as a source covers them.
     */
    private static boolean hasBoundedControlClock(Entity entity) {
        return entity instanceof LivingEntity || entity instanceof Boat
                || entity instanceof AbstractMinecart || entity.m_20160_();
    }

    /**
     * Snapshot of an entity's motion at capture, applied by enforceRecord every tick and restored
     * on release.
     */
    private static final class FreezeRecord {
        private final UUID entityId;
        /**
         * Mutable so that wall captures and relocations can move the hold point after capture.
         */
        private Vec3 anchor;
        private Vec3 resumeVelocity;
        private final float yRot;
        private final float xRot;
        private final float fallDistance;
        /**
         * Tick at which tickStart force-releases the entity; Long.MAX_VALUE means never.
         */
        private final long controlDeadline;
        /**
         * Always an immutable copy, replaced whenever coverage changes.
         */
        private Set<UUID> coveringZones;

        private FreezeRecord(Entity entity, Set<UUID> coveringZones, Vec3 trajectoryAnchor) {
            this.entityId = entity.m_20148_();
            this.anchor = trajectoryAnchor == null ? entity.m_20182_() : trajectoryAnchor;
            // Projectiles store TemporalModifierManager's canonical velocity instead of their
            // current motion vector.
            this.resumeVelocity = entity instanceof Projectile
                    ? TemporalModifierManager.canonicalProjectileVelocity(entity) : entity.m_20184_();
            this.yRot = entity.m_146908_();
            this.xRot = entity.m_146909_();
            this.fallDistance = entity.f_19789_;
            this.coveringZones = Set.copyOf(coveringZones);
            this.controlDeadline = hasBoundedControlClock(entity)
                    ? ((ServerLevel) entity.m_9236_()).m_7654_().m_129921_() + TimeStopManager.MAX_CONTINUOUS_FREEZE_TICKS
                    : Long.MAX_VALUE;
        }

        private static FreezeRecord capture(Entity entity, Set<UUID> coveringZones, Vec3 trajectoryAnchor) {
            return new FreezeRecord(entity, coveringZones, trajectoryAnchor);
        }

        /**
         * Gives back the stored velocity and fall distance, tells clients the entity is no longer
         * frozen at its current position, and disarms projectile recovery.
         */
        private void restore(Entity entity) {
            entity.m_20256_(resumeVelocity);
            TemporalSimulationNetwork.sync(entity, false, entity.m_20182_());
            entity.f_19789_ = fallDistance;
            entity.f_19864_ = true;
            if (entity instanceof Projectile) TemporalProjectileRecovery.disarm(entity, TemporalProjectileRecovery.FREEZE);
        }
    }
}
