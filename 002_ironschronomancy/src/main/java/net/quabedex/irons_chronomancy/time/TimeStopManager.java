/*
 * Keeps, for each dimension on the server, the spherical time-stop zones, single-target freezes
 * and flat temporal walls, plus a freeze record for each entity they currently hold. createZone,
 * freezeTarget and createWall register a source, then call reconcile to work out which entities
 * every source covers and enforce to pin those entities. Each server tick, tickStart expires
 * sources and over-long freezes, pins, reconciles and pins again; tickEnd pins once more so motion
 * applied during the tick is undone. Walls also act outside freezes: clipWallMovement and
 * wallBlocksNode let callers test a movement vector or a block node against them, and contacts
 * post a TemporalWallContactEvent. All state sits in the static LEVELS map, and a level's entry is
 * dropped once it holds nothing.
 */
package net.quabedex.irons_chronomancy.time;

import io.redspace.ironsspellbooks.api.entity.IMagicEntity;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.util.Utils;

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
import net.neoforged.neoforge.common.NeoForge;
import net.quabedex.irons_chronomancy.network.TemporalSimulationNetwork;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.registry.ModTags;

/**
 * Server-side registry of time-stop zones, target freezes and temporal walls.
 *
 * <p>Frozen entities are pinned to their captured position, movement, rotation
 * and fall distance at the start and end of each server tick, and restored when
 * no source covers them any more.</p>
 */
public final class TimeStopManager {
    /**
     * State per dimension. state(level) creates entries lazily, while read paths use LEVELS.get so
     * they never create one; pruneEmptyLevel and clearLevel remove entries.
     */
    private static final Map<ResourceKey<Level>, LevelState> LEVELS = new HashMap<>();

    /** Longest continuous freeze for living entities and vehicles before recovery. */
    public static final int MAX_CONTINUOUS_FREEZE_TICKS = 200;
    /** Short per-entity hand-off after a continuous freeze expires. */
    public static final int FREEZE_RECOVERY_TICKS = 60;
    /**
     * Cap on walls in one dimension across all casters; createWall checks it only after trimming
     * the caster's own older walls.
     */
    private static final int MAX_WALLS_PER_LEVEL = 64;

    /**
     * All members are static, so the class is never instantiated.
     */
    private TimeStopManager() {
    }

    /**
     * Registers a sphere fixed at the caster's position at cast time, storing the radius squared
     * for cheap distance tests. A caster keeps at most two zones: the new one and its
     * latest-expiring older one. The method returns the new zone's id after pinning every entity
     * the zone already covers.
     */
    public static UUID createZone(ServerLevel level, LivingEntity caster, double radius, int durationTicks,
                                   boolean affectPlayers, boolean affectProjectiles) {
        UUID id = UUID.randomUUID();
        // Durations below one tick are raised to one, so the zone lives at least one tick.
        // Example: at server tick 1000 with durationTicks 0, expiry is 1001, and tickStart removes
        // it when now reaches 1001.
        long expiry = level.getServer().getTickCount() + Math.max(1, durationTicks);
        Zone zone = new Zone(id, caster.getUUID(), caster.position(), radius * radius, expiry,
                affectPlayers, affectProjectiles);
        List<Zone> casterZones = state(level).zones.values().stream()
                .filter(existing -> existing.casterId.equals(caster.getUUID()))
                .sorted(java.util.Comparator.comparingLong(Zone::expiresAtTick))
                .toList();
        // The list is sorted by expiry, and the loop removes all but its last entry. Example:
        // older zones expiring at 500, 700 and 900 give size 3; indices 0 and 1 are removed and
        // 900 stays, so with the new zone the caster holds two.
        for (int i = 0; i <= casterZones.size() - 2; i++) {
            state(level).zones.remove(casterZones.get(i).id);
        }
        state(level).zones.put(id, zone);
        level.playSound(null, zone.center.x, zone.center.y, zone.center.z,
                ModSounds.TIME_STOP_ACTIVATE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        TemporalVisuals.pulse(level, zone.center, radius);
        long now = level.getServer().getTickCount();
        TemporalVisuals.timeStopBoundary(level, zone.center, radius, now, durationTicks);
        // reconcile must run before enforce, because enforce acts only on existing freeze records
        // and reconcile is what creates them for the new zone.
        reconcile(level);
        enforce(state(level), level, false);
        return id;
    }

    /**
     * Freezes a single target, together with its vehicle graph, for the given
     * duration. Replaces an earlier freeze of the same target by the same caster.
     */
    public static UUID freezeTarget(ServerLevel level, LivingEntity caster, LivingEntity target,
                                    int durationTicks) {
        // The id is made before the checks, so a rejected request still returns an id, but nothing
        // is stored under it.
        UUID id = UUID.randomUUID();
        // Rejects dead targets, targets still in their post-freeze recovery window, targets the
        // caster may not control, immune entity types, graphs TemporalSimulation refuses to
        // freeze, and spectating players.
        if (!target.isAlive() || isControlRecovering(target)
                || !TemporalSafety.allowsHostileControl(caster, target)
                || target.getType().is(ModTags.TIME_STOP_IMMUNE)
                || !TemporalSimulation.canFreezeGraph(target, caster.getUUID(), true)
                || target instanceof Player player && player.isSpectator()) {
            return id;
        }
        long expiry = level.getServer().getTickCount() + Math.max(1, durationTicks);
        // Keeps one freeze per caster and target pair; freezes placed on the same target by other
        // casters are left in place.
        state(level).targetFreezes.values().removeIf(existing ->
                existing.casterId.equals(caster.getUUID()) && existing.targetId.equals(target.getUUID()));
        state(level).targetFreezes.put(id, new TargetFreeze(id, caster.getUUID(), target.getUUID(), expiry));
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                ModSounds.STASIS_ACTIVATE.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
        TemporalVisuals.frozenAura(level, target, level.getServer().getTickCount());
        reconcile(level);
        enforce(state(level), level, false);
        return id;
    }

    /**
     * Raises a vertical rectangle `distance` blocks ahead of the caster along its horizontal look
     * direction. The wall's normal is that direction. A caster keeps at most three walls, and the
     * level at most MAX_WALLS_PER_LEVEL.
     */
    public static UUID createWall(ServerLevel level, LivingEntity caster, double distance,
                                  double width, double height, int durationTicks) {
        // Dropping the vertical look component keeps the wall upright. When the caster looks
        // almost straight up or down, the flattened vector is near zero, so +Z is used to keep
        // normalize() meaningful.
        Vec3 horizontalLook = new Vec3(caster.getLookAngle().x, 0.0, caster.getLookAngle().z);
        if (horizontalLook.lengthSqr() < 1.0e-6) {
            horizontalLook = new Vec3(0.0, 0.0, 1.0);
        }
        Vec3 wallNormal = horizontalLook.normalize();
        // The center is raised by half the height, so the wall's bottom edge sits at the caster's
        // foot height. Example: a caster at (0,64,0) looking along +X, with distance 3 and height
        // 4, gets center (3,66,0) and a wall spanning y 64 to 68.
        Vec3 center = caster.position().add(wallNormal.scale(distance)).add(0.0, height * 0.5, 0.0);
        UUID id = UUID.randomUUID();
        long expiry = level.getServer().getTickCount() + Math.max(1, durationTicks);
        LevelState wallState = state(level);
        List<TemporalWall> casterWalls = wallState.walls.values().stream()
                .filter(wall -> wall.casterId.equals(caster.getUUID()))
                .sorted(java.util.Comparator.comparingLong(TemporalWall::expiresAtTick))
                .toList();
        // The same trimming as in createZone, but it keeps the two latest-expiring older walls.
        // Example: four walls give size 4, so indices 0 and 1 are removed, leaving two plus the
        // new one.
        for (int i = 0; i <= casterWalls.size() - 3; i++) {
            wallState.walls.remove(casterWalls.get(i).id);
        }
        // When the level is full even after trimming, the method returns without storing, sounding
        // or syncing anything, and the returned id names no wall.
        if (wallState.walls.size() >= MAX_WALLS_PER_LEVEL) {
            return id;
        }
        state(level).walls.put(id, new TemporalWall(id, caster.getUUID(), center, wallNormal,
                width * 0.5, height * 0.5, expiry));
        // Clients get the new wall list before the visuals are emitted.
        TemporalSimulationNetwork.syncWalls(level);
        TemporalVisuals.wall(level, center, wallNormal, width * 0.5, height * 0.5, durationTicks);
        level.playSound(null, center.x, center.y, center.z, ModSounds.TEMPORAL_WALL_RAISE.get(),
                SoundSource.PLAYERS, 0.7F, 1.0F);
        reconcile(level);
        enforce(state(level), level, false);
        return id;
    }

    /**
     * Runs the per-tick lifecycle for one dimension: expire sources, retire over-long freezes,
     * pin, reconcile, pin again, emit particles and prune. It returns at once for dimensions with
     * no state.
     */
    public static void tickStart(ServerLevel level) {
        LevelState state = LEVELS.get(level.dimension());
        if (state == null) {
            return;
        }
        long now = level.getServer().getTickCount();
        // A source ends when its expiry tick is reached or when isCasterValid no longer finds a
        // live, non-spectator caster loaded in this level.
        state.zones.values().removeIf(zone -> now >= zone.expiresAtTick
                || !isCasterValid(level, zone.casterId));
        state.targetFreezes.values().removeIf(source -> now >= source.expiresAtTick
                || !isCasterValid(level, source.casterId));
        // The size is taken before removal so walls are resynced only when some actually expired.
        int wallCount = state.walls.size();
        state.walls.values().removeIf(wall -> now >= wall.expiresAtTick
                || !isCasterValid(level, wall.casterId));
        if (wallCount != state.walls.size()) {
            TemporalSimulationNetwork.syncWalls(level);
        }
        // A recovery window ends once now reaches its stored tick; recovering() treats the window
        // as active only while the stored tick is greater than now.
        state.recoveringUntil.values().removeIf(until -> now >= until);

        // Retire only timers that were already active before reconciliation.
        Iterator<FreezeRecord> iterator = state.frozen.values().iterator();
        // Records whose controlDeadline has passed are moved into recovery before reconcile runs.
        // reconcile and enterOrUpdate skip recovering entities, so they cannot re-freeze the
        // entity in the same tick. Records with a Long.MAX_VALUE deadline, which are those of
        // non-vehicle, non-living entities, never reach this branch.
        while (iterator.hasNext()) {
            FreezeRecord record = iterator.next();
            if (now < record.controlDeadline) {
                continue;
            }
            Entity entity = level.getEntity(record.entityId);
            state.recoveringUntil.put(record.entityId, now + FREEZE_RECOVERY_TICKS);
            iterator.remove();
            if (entity != null && !entity.isRemoved()) {
                record.restore(entity);
            }
        }

        // Contact timestamps older than 40 ticks are dropped to bound the map. wallContact's
        // cooldown is only 10 ticks, so such entries no longer suppress anything.
        state.wallContacts.values().removeIf(tick -> now - tick > 40L);
        // Periodically resend the walls to clients.
        if (now % 20L == 0L && !state.walls.isEmpty()) {
            TemporalSimulationNetwork.syncWalls(level);
        }

        // Pin frozen entities, pick up newly covered ones, then pin again.
        enforce(state, level, false);
        // The first enforce also drops records of dead or unloaded entities before reconcile runs.
        // The second enforce pins entities reconcile has just captured, so they do not move for a
        // tick before being held.
        reconcile(level);
        enforce(state, level, false);

        // Both particle passes run every tenth tick to limit packet volume.
        if (now % 10L == 0L) {
            emitZoneParticles(level, state, now);
        }
        if (now % 10L == 0L) {
            emitWallParticles(level, state);
            emitFrozenParticles(level, state, now);
        }
        // Pruning here removes the level's entry once every source, freeze and recovery window has
        // gone.
        pruneEmptyLevel(level.dimension(), state);
    }

    /**
     * Runs the second pin, after entities have ticked. With endOfTick set, projectiles get their
     * resume velocity back and their recovery is disarmed, and hurtMarked is left alone.
     */
    public static void tickEnd(ServerLevel level) {
        LevelState state = LEVELS.get(level.dimension());
        if (state == null) {
            return;
        }
        enforce(state, level, true);
    }

    /**
     * Always false outside server levels. When the level has zones or target freezes, this query
     * also refreshes the entity's coverage and can create a freeze record. It therefore has side
     * effects, unlike hasFreezeRecord.
     */
    public static boolean isFrozen(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return false;
        }
        LevelState state = LEVELS.get(level.dimension());
        // Update this entity's coverage immediately instead of waiting for the
        // next reconciliation.
        if (state != null && (!state.zones.isEmpty() || !state.targetFreezes.isEmpty())) {
            // coverageFor sees only zones and target freezes. Wall ids and other ids already in
            // the record are merged in, so this refresh does not drop a wall capture made by
            // reconcile or onEntityJoined.
            Set<UUID> coverage = coverageFor(entity, state);
            if (!coverage.isEmpty()) {
                FreezeRecord existing = state.frozen.get(entity.getUUID());
                if (existing != null) {
                    coverage.addAll(existing.coveringZones);
                }
                enterOrUpdate(state, entity, coverage);
            }
        }
        // A mounted passenger also counts as frozen while its root vehicle is.
        FreezeRecord record = state == null ? null : state.frozen.get(entity.getUUID());
        // A root vehicle is its own root, so the recursion stops after one step. A passenger
        // counts as frozen when its own record has sources or when its root vehicle is frozen.
        return record != null && !record.coveringZones.isEmpty()
                || entity.getRootVehicle() != entity && isFrozen(entity.getRootVehicle());
    }

    /**
     * Called when an entity leaves the level. If the entity is still not marked removed, it is
     * restored. Target freezes aimed at it and every source it cast are ended, and its recovery
     * window is cleared. reconcile then releases entities those sources were holding, and walls
     * are resynced because some of them may have gone.
     */
    public static void onEntityLeft(ServerLevel level, Entity entity) {
        LevelState state = LEVELS.get(level.dimension());
        if (state == null) {
            return;
        }
        FreezeRecord record = state.frozen.remove(entity.getUUID());
        if (record != null && !entity.isRemoved()) {
            record.restore(entity);
        }
        state.targetFreezes.values().removeIf(source -> source.targetId.equals(entity.getUUID()));
        endZonesOwnedBy(state, entity.getUUID());
        state.recoveringUntil.remove(entity.getUUID());
        reconcile(level);
        TemporalSimulationNetwork.syncWalls(level);
        pruneEmptyLevel(level.dimension(), state);
    }

    /**
     * Public form for ending every zone, target freeze and wall of one caster. It resyncs walls
     * and reconciles so held entities are restored at once.
     */
    public static void endZonesOwnedBy(ServerLevel level, UUID casterId) {
        LevelState state = LEVELS.get(level.dimension());
        if (state == null) {
            return;
        }
        endZonesOwnedBy(state, casterId);
        TemporalSimulationNetwork.syncWalls(level);
        reconcile(level);
        pruneEmptyLevel(level.dimension(), state);
    }

    /**
     * Drops an entity by id, restoring it if it is still loaded, and ends every
     * source it targets or owns.
     */
    public static void dropEntity(ServerLevel level, UUID entityId) {
        LevelState state = LEVELS.get(level.dimension());
        if (state == null) {
            return;
        }
        FreezeRecord record = state.frozen.remove(entityId);
        Entity entity = level.getEntity(entityId);
        if (record != null && entity != null && !entity.isRemoved()) {
            record.restore(entity);
        }
        state.targetFreezes.values().removeIf(source -> source.targetId.equals(entityId));
        endZonesOwnedBy(state, entityId);
        TemporalSimulationNetwork.syncWalls(level);
        reconcile(level);
        pruneEmptyLevel(level.dimension(), state);
    }

    /**
     * Like onEntityLeft, but skips reconcile and keeps the recovery window. Entities held only by
     * the ended sources keep their records, so tickEnd still pins them until the next tickStart
     * reconcile releases them.
     */
    public static void releaseEntity(ServerLevel level, Entity entity) {
        LevelState state = LEVELS.get(level.dimension());
        if (state == null) {
            return;
        }
        FreezeRecord record = state.frozen.remove(entity.getUUID());
        if (record != null && !entity.isRemoved()) {
            record.restore(entity);
        }
        state.targetFreezes.values().removeIf(source -> source.targetId.equals(entity.getUUID()));
        endZonesOwnedBy(state, entity.getUUID());
        TemporalSimulationNetwork.syncWalls(level);
        pruneEmptyLevel(level.dimension(), state);
    }

    /**
     * The state is detached from LEVELS first, so lookups made during restoration find nothing for
     * this dimension. Each loaded frozen entity is restored, and walls are resynced once none
     * exist for the dimension.
     */
    public static void clearLevel(ServerLevel level) {
        LevelState state = LEVELS.remove(level.dimension());
        if (state == null) {
            return;
        }
        for (FreezeRecord record : state.frozen.values()) {
            Entity entity = level.getEntity(record.entityId);
            if (entity != null && !entity.isRemoved()) {
                record.restore(entity);
            }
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
     * Moves the anchor and resume velocity of an active freeze to a new position,
     * keeping the entity frozen there.
     */
    public static void onTemporalRelocation(ServerLevel level, Entity entity, Vec3 position, Vec3 velocity) {
        TemporalModifierManager.onTemporalRelocation(entity);
        LevelState state = LEVELS.get(level.dimension());
        FreezeRecord record = state == null ? null : state.frozen.get(entity.getUUID());
        if (record != null) {
            record.anchor = position;
            record.resumeVelocity = velocity;
            TemporalSimulationNetwork.sync(entity, true, position);
        }
    }

    /**
     * LEVELS.clear() also discards dimensions not in the iterable, without restoring their frozen
     * entities.
     */
    public static void clearAll(Iterable<ServerLevel> levels) {
        for (ServerLevel level : levels) {
            clearLevel(level);
        }
        LEVELS.clear();
    }

    /**
     * Checks a newly joined entity at once rather than waiting for the next tick. Projectiles are
     * also swept along their travel budget, so one spawned just outside a zone or wall but heading
     * into it this tick is caught.
     */
    public static void onEntityJoined(ServerLevel level, Entity entity) {
        LevelState state = LEVELS.get(level.dimension());
        if (state == null || entity.isRemoved()) {
            return;
        }
        Set<UUID> coverage = coverageFor(entity, state);
        Vec3 wallAnchor = null;
        if (entity instanceof Projectile projectile
                && !entity.getType().is(ModTags.TIME_STOP_PROJECTILE_IMMUNE)) {
            Vec3 movement = TemporalModifierManager.projectileTravelBudget(entity);
            boolean zoneContact = false;
            for (Zone zone : state.zones.values()) {
                if (eligible(entity, zone) && segmentIntersectsZone(entity, movement, zone)) {
                    coverage.add(zone.id);
                    zoneContact = true;
                }
            }
            WallCapture capture = closestWallCapture(projectile, movement, state);
            if (capture != null) {
                coverage.add(capture.wallId());
                // A zone hit takes precedence: the wall anchor is used only when no zone touched
                // the path. Otherwise the record anchors at the projectile's current position.
                if (!zoneContact) {
                    wallAnchor = capture.anchor();
                }
            }
        }
        if (coverage.isEmpty()) {
            return;
        }
        // The new record is pinned immediately with start-of-tick semantics, so a captured
        // projectile starts with zero velocity.
        enterOrUpdate(state, entity, coverage, wallAnchor);
        FreezeRecord record = state.frozen.get(entity.getUUID());
        if (record != null) {
            enforceRecord(entity, record, false);
        }
    }

    /**
     * Rebuilds, from scratch, the set of source ids that should cover each entity, then brings
     * state.frozen in line with it. Records that lose every source are released, surviving records
     * get new coverage and wall anchors, and entities that appear only in the new set are
     * captured.
     */
    private static void reconcile(ServerLevel level) {
        LevelState state = LEVELS.get(level.dimension());
        if (state == null) {
            return;
        }

        // desired maps entity id to source ids, affected keeps the entity objects found along the
        // way, and wallAnchors keeps capture points for projectiles stopped by a wall without a
        // zone hit.
        Map<UUID, Set<UUID>> desired = new HashMap<>();
        Map<UUID, Entity> affected = new HashMap<>();
        Map<UUID, Vec3> wallAnchors = new HashMap<>();
        for (Zone zone : state.zones.values()) {
            double radius = Math.sqrt(zone.radiusSquared);
            // A cube around the sphere narrows the entity query, and the exact squared-distance
            // test follows. Example: radius 5 gives a cube 10 blocks on a side around the center.
            AABB bounds = new AABB(zone.center, zone.center).inflate(radius);
            for (Entity entity : level.getEntities((Entity) null, bounds, candidate -> eligible(candidate, zone))) {
                if (entity.distanceToSqr(zone.center) <= zone.radiusSquared) {
                    // When any entity inside the sphere passes eligible, the whole vehicle graph
                    // around it (root plus up to 64 passengers) is covered by the zone. Only
                    // recovering members are skipped.
                    for (Entity member : graphMembers(entity)) {
                        if (recovering(state, member)) {
                            continue;
                        }
                        desired.computeIfAbsent(member.getUUID(), ignored -> new HashSet<>())
                               .add(zone.id);
                        affected.put(member.getUUID(), member);
                    }
                }
            }
        }
        // A target freeze covers the target's entire vehicle graph, built directly from the root
        // and all indirect passengers with no member cap. This needs the target to be loaded,
        // alive and freezable with its graph.
        for (TargetFreeze source : state.targetFreezes.values()) {
            Entity direct = level.getEntity(source.targetId);
            if (!(direct instanceof LivingEntity target) || !target.isAlive()
                    || !TemporalSimulation.canFreezeGraph(direct, source.casterId, true)) {
                continue;
            }
            List<Entity> graph = new java.util.ArrayList<>();
            graph.add(target.getRootVehicle());
            target.getRootVehicle().getIndirectPassengers().forEach(graph::add);
            for (Entity member : graph) {
                if (recovering(state, member)) {
                    continue;
                }
                desired.computeIfAbsent(member.getUUID(), ignored -> new HashSet<>())
                       .add(source.id);
                affected.put(member.getUUID(), member);
            }
        }
        // Keep already captured projectiles covered by each of their sources
        // that still applies to them.
        for (FreezeRecord record : state.frozen.values()) {
            // A captured projectile keeps each source it is still eligible for, without its
            // geometry being checked again. It stays held where it stopped for as long as that
            // zone or wall exists.
            Entity retained = level.getEntity(record.entityId);
            if (!(retained instanceof Projectile projectile) || retained.isRemoved()) {
                continue;
            }
            for (UUID id : record.coveringZones) {
                Zone zone = state.zones.get(id);
                TemporalWall wall = state.walls.get(id);
                Entity owner = projectile.getOwner();
                boolean coveredByZone = zone != null && eligible(projectile, zone);
                boolean coveredByWall = wall != null
                        && !projectile.getType().is(ModTags.TIME_STOP_PROJECTILE_IMMUNE)
                        && wallAffects(projectile, wall);
                if (coveredByZone || coveredByWall) {
                    desired.computeIfAbsent(record.entityId, ignored -> new HashSet<>())
                            .add(id);
                    affected.put(record.entityId, retained);
                }
            }
        }

        // Projectiles are swept only while a wall or a projectile-affecting zone exists.
        boolean sweepProjectiles = !state.walls.isEmpty()
                || state.zones.values().stream().anyMatch(zone -> zone.affectProjectiles);
        // The sweep scans every entity in the level, so it runs only when some source can catch
        // projectiles at all.
        if (sweepProjectiles)
        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof Projectile projectile) || entity.isRemoved()) {
                continue;
            }
            FreezeRecord retained = state.frozen.get(entity.getUUID());
            // Projectiles that still have an active source were handled above.
            if (retained != null && hasActiveCoverSource(retained, state)) {
                continue;
            }
            // The sweep uses the same segment-versus-sphere and wall tests as onEntityJoined, over
            // the distance the projectile is expected to travel this tick.
            Vec3 movement = TemporalModifierManager.projectileTravelBudget(entity);
            boolean zoneContact = false;
            for (Zone zone : state.zones.values()) {
                if (eligible(entity, zone) && segmentIntersectsZone(entity, movement, zone)) {
                    desired.computeIfAbsent(entity.getUUID(), ignored -> new HashSet<>()).add(zone.id);
                    affected.put(entity.getUUID(), entity);
                    zoneContact = true;
                }
            }
            WallCapture capture = closestWallCapture(projectile, movement, state);
            if (capture != null) {
                desired.computeIfAbsent(entity.getUUID(), ignored -> new HashSet<>()).add(capture.wallId());
                affected.put(entity.getUUID(), entity);
                if (!zoneContact) {
                    wallAnchors.put(entity.getUUID(), capture.anchor());
                }
            }
        }

        // Each existing record gets one of three outcomes. desired.remove takes its entry out, so
        // the final loop sees only entities that had no record yet.
        Iterator<Map.Entry<UUID, FreezeRecord>> iterator = state.frozen.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, FreezeRecord> entry = iterator.next();
            Set<UUID> coveredBy = desired.remove(entry.getKey());
            Entity entity = affected.get(entry.getKey());
            // With no sources left, a loaded entity is restored and its record removed. Living
            // entities and vehicles also get a FREEZE_RECOVERY_TICKS window, so a zone that still
            // overlaps them cannot capture them again straight away.
            if (coveredBy == null || coveredBy.isEmpty()) {
                if (entity == null) {
                    entity = level.getEntity(entry.getKey());
                }
                if (entity != null && !entity.isRemoved()) {
                    if (hasBoundedControlClock(entity)) {
                        state.recoveringUntil.put(entity.getUUID(),
                                (long) level.getServer().getTickCount() + FREEZE_RECOVERY_TICKS);
                    }
                    entry.getValue().restore(entity);
                }
                iterator.remove();
            } else if (entity == null || entity.isRemoved()
                    || entity instanceof LivingEntity living && !living.isAlive()) {
                iterator.remove();
            } else {
                // Covered entities keep their original anchor and captured motion. Only the source
                // set and, for wall captures, the anchor are updated.
                if (!entry.getValue().coveringZones.equals(coveredBy)) {
                    entry.getValue().coveringZones = Set.copyOf(coveredBy);
                }
                Vec3 wallAnchor = wallAnchors.get(entry.getKey());
                if (wallAnchor != null) {
                    entry.getValue().anchor = wallAnchor;
                }
            }
        }

        // Every entity left in desired has no record yet. enterOrUpdate captures it, and
        // recovering entities are skipped there.
        for (Map.Entry<UUID, Set<UUID>> entry : desired.entrySet()) {
            Entity entity = affected.get(entry.getKey());
            if (entity != null && !entity.isRemoved()) {
                enterOrUpdate(state, entity, entry.getValue(), wallAnchors.get(entry.getKey()));
            }
        }
    }

    /**
     * Overload that anchors a new record at the entity's current position.
     */
    private static void enterOrUpdate(LevelState state, Entity entity, Set<UUID> coverage) {
        enterOrUpdate(state, entity, coverage, null);
    }

    /**
     * Creates a freeze record for an uncovered entity, or replaces the source set of an existing
     * one. Recovering entities are ignored. An existing record never has its anchor, velocity or
     * deadline recaptured, so extra sources do not extend the 200-tick limit.
     */
    private static void enterOrUpdate(LevelState state, Entity entity, Set<UUID> coverage,
                                      Vec3 capturedAnchor) {
        if (recovering(state, entity)) {
            return;
        }
        FreezeRecord existing = state.frozen.get(entity.getUUID());
        if (existing != null) {
            // Already frozen: only refresh the covering sources.
            if (!existing.coveringZones.equals(coverage)) {
                existing.coveringZones = Set.copyOf(coverage);
            }
            return;
        }
        // The record is captured before the cast is interrupted, so it holds the state from the
        // moment of capture.
        FreezeRecord record = FreezeRecord.capture(entity, coverage, capturedAnchor);
        state.frozen.put(entity.getUUID(), record);
        interruptActiveCast(entity);
        TemporalSimulationNetwork.sync(entity, true, record.anchor);
        // Coverage can also hold zone ids, which state.walls.get maps to null. Only walls that
        // took part in the capture therefore fire a contact.
        if (capturedAnchor != null) {
            // Report the contact for each wall that captured the entity.
            for (UUID id : coverage) {
                TemporalWall wall = state.walls.get(id);
                if (wall != null) {
                    wallContact((ServerLevel) entity.level(), entity, wall, record.anchor);
                }
            }
        }
    }

    /**
     * Cancels any spell cast in progress by a newly frozen player or magic entity.
     */
    private static void interruptActiveCast(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            MagicData data = MagicData.getPlayerMagicData(player);
            if (data.isCasting()) {
                Utils.serverSideCancelCast(player, true);
            }
        } else if (entity instanceof IMagicEntity magic && magic.isCasting()) {
            magic.cancelCast();
        }
    }

    /**
     * Pins every recorded entity in turn. Records of entities that are unloaded, removed or dead
     * are dropped here without being restored.
     */
    private static void enforce(LevelState state, ServerLevel level, boolean endOfTick) {
        Iterator<FreezeRecord> iterator = state.frozen.values().iterator();
        while (iterator.hasNext()) {
            FreezeRecord record = iterator.next();
            Entity entity = level.getEntity(record.entityId);
            if (entity == null || entity.isRemoved()
                    || entity instanceof LivingEntity live && !live.isAlive()) {
                iterator.remove();
                continue;
            }
            enforceRecord(entity, record, endOfTick);
        }
    }

    /**
     * Pins one entity to its record. Players are moved by teleport and keep their own rotation.
     * Projectiles switch between a held state at tick start and their resume velocity at tick end.
     * Every other entity is reset to its captured position, velocity, rotation and fall distance.
     */
    private static void enforceRecord(Entity entity, FreezeRecord record, boolean endOfTick) {
        if (entity instanceof ServerPlayer player) {
            // A teleport is sent only when the player has drifted more than 0.001 blocks (squared
            // 1e-6), so a still player does not get a teleport packet on every pin. Without a
            // connection, the position is set directly.
            if (player.position().distanceToSqr(record.anchor) > 1.0e-6) {
                TemporalSimulation.relocate(() -> {
                    if (player.connection != null) {
                        player.connection.teleport(record.anchor.x, record.anchor.y, record.anchor.z,
                                player.getYRot(), player.getXRot());
                    } else {
                        player.setPos(record.anchor);
                    }
                });
            }
            // Players keep their captured velocity rather than zero. Any distance it moves them is
            // undone by the next position pin.
            player.setDeltaMovement(record.resumeVelocity);
            player.fallDistance = record.fallDistance;
            // hurtMarked, which has the server resend the entity's motion to clients, is set only
            // on the start-of-tick pass.
            if (!endOfTick) {
                player.hurtMarked = true;
            }
            return;
        }

        if (entity instanceof Projectile) {
            // Return the projectile to its anchor before adjusting its motion.
            TemporalSimulation.relocate(() -> entity.setPos(record.anchor.x, record.anchor.y, record.anchor.z));
            if (endOfTick) {
                entity.setDeltaMovement(record.resumeVelocity);
                // Disarming at tick end hands the projectile back its real velocity; the next
                // start-of-tick pass arms it again.
                TemporalProjectileRecovery.disarm(entity, TemporalProjectileRecovery.FREEZE);
            } else {
                TemporalProjectileRecovery.arm(entity, TemporalProjectileRecovery.FREEZE,
                        record.resumeVelocity, record.anchor, record.yRot, record.xRot);
                // Hold the projectile still during the tick; its velocity is
                // put back at the end of the tick.
                entity.setDeltaMovement(Vec3.ZERO);
            }
            // Rotation is restored on both passes, so a projectile turned during the tick faces
            // its captured direction again.
            entity.setYRot(record.yRot);
            entity.setXRot(record.xRot);
            entity.fallDistance = record.fallDistance;
            if (!endOfTick) {
                entity.hurtMarked = true;
            }
            return;
        }

        // Non-player, non-projectile entities are set back to their captured state on every pass.
        // Their velocity is kept so that restore leaves them moving as they did at capture.
        TemporalSimulation.relocate(() -> entity.setPos(record.anchor.x, record.anchor.y, record.anchor.z));
        entity.setDeltaMovement(record.resumeVelocity);
        entity.setYRot(record.yRot);
        entity.setXRot(record.xRot);
        entity.fallDistance = record.fallDistance;

        if (!endOfTick) {
            entity.hurtMarked = true;
        }
    }

    /**
     * Returns the zones the entity's vehicle graph touches and the target freezes whose live
     * target shares the entity's root vehicle. Recovering entities get an empty set. Walls are
     * never included.
     */
    private static Set<UUID> coverageFor(Entity entity, LevelState state) {
        Set<UUID> zones = new HashSet<>();
        if (recovering(state, entity)) {
            return zones;
        }
        for (Zone zone : state.zones.values()) {
            if (eligible(entity, zone) && graphTouchesZone(entity, zone)) {
                zones.add(zone.id);
            }
        }
        for (TargetFreeze source : state.targetFreezes.values()) {
            if (entity.level() instanceof ServerLevel level
                    && level.getEntity(source.targetId) instanceof LivingEntity target
                    && target.isAlive() && target.getRootVehicle() == entity.getRootVehicle()
                    && TemporalSimulation.canFreezeGraph(entity, source.casterId, true)) {
                zones.add(source.id);
            }
        }
        return zones;
    }

    /**
     * Sweeps the projectile's box along the movement vector against one wall. The result is null
     * when there is no contact or when a block or entity would be hit first. The anchor is moved
     * 0.0001 back along the path so it sits just before the wall. Example: start (0,0,0), movement
     * (2,0,0), fraction 0.5 give intersection (1,0,0) and anchor (0.9999,0,0).
     */
    private static WallCapture wallCapture(Projectile projectile, Vec3 movement, TemporalWall wall) {
        Vec3 start = projectile.position();
        TemporalWallGeometry.Contact contact =
                TemporalWallGeometry.sweep(projectile.getBoundingBox(), movement, wall.center,
                        wall.normal, wall.halfWidth, wall.halfHeight);
        if (contact == null) {
            return null;
        }
        double fraction = contact.fraction();
        Vec3 intersection = start.add(movement.scale(fraction));
        if (hasEarlierCollision(projectile, movement, intersection)) {
            return null;
        }
        return new WallCapture(wall.id, intersection.subtract(
                movement.normalize().scale(0.0001)), fraction);
    }

    /**
     * Among walls that apply to the projectile, picks the capture with the smallest travel
     * fraction, which is the wall reached first along the movement.
     */
    private static WallCapture closestWallCapture(Projectile projectile, Vec3 movement,
                                                  LevelState state) {
        if (projectile.getType().is(ModTags.TIME_STOP_PROJECTILE_IMMUNE)) {
            return null;
        }
        WallCapture closest = null;
        for (TemporalWall wall : state.walls.values()) {
            projectile.getOwner();
            if (!wallAffects(projectile, wall)) {
                continue;
            }
            WallCapture capture = wallCapture(projectile, movement, wall);
            if (capture != null
                    && (closest == null || capture.travelFraction() < closest.travelFraction())) {
                closest = capture;
            }
        }
        return closest;
    }

    /**
     * Returns true when something would stop the projectile before the wall point. A non-server
     * level, or a loaded-trace fraction below 1 from TemporalSafety, also counts as blocked, which
     * cancels the capture.
     */
    private static boolean hasEarlierCollision(Projectile projectile, Vec3 movement,
                                               Vec3 wallIntersection) {
        Vec3 start = projectile.position();
        Vec3 end = wallIntersection;
        if (!(projectile.level() instanceof ServerLevel serverLevel)
                || TemporalSafety.loadedTraceFraction(serverLevel, start, end) < 1.0) {
            return true;
        }
        ClipContext context = new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, projectile);
        HitResult blockHit = projectile.level().clip(context);
        // Entity hits are searched only up to the block hit, if any, so an entity behind a wall of
        // blocks is ignored. The owner and entities riding the owner's vehicle are excluded.
        Vec3 entityEnd = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();
        Entity owner = projectile.getOwner();
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(projectile, start, entityEnd,
                projectile.getBoundingBox().expandTowards(end.subtract(start)).inflate(1.0),
                candidate -> candidate.canBeHitByProjectile()
                        && candidate != owner
                        && (owner == null || !candidate.isPassengerOfSameVehicle(owner)),
                start.distanceToSqr(entityEnd));
        HitResult earliest = entityHit != null ? entityHit : blockHit;
        if (earliest.getType() == HitResult.Type.MISS) {
            return false;
        }
        // The 1e-6 tolerance keeps a hit lying exactly on the wall point from counting as earlier.
        return start.distanceToSqr(earliest.getLocation()) + 1.0e-6
                < start.distanceToSqr(wallIntersection);
    }

    /**
     * True when any id in the record still names a live zone, target freeze or wall of this level.
     */
    private static boolean hasActiveCoverSource(FreezeRecord record, LevelState state) {
        for (UUID id : record.coveringZones) {
            if (state.zones.containsKey(id) || state.targetFreezes.containsKey(id)
                    || state.walls.containsKey(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The remaining lifetime is passed as at least 1, because now may already equal the expiry
     * tick.
     */
    private static void emitZoneParticles(ServerLevel level, LevelState state, long now) {
        for (Zone zone : state.zones.values()) {
            TemporalVisuals.timeStopBoundary(level, zone.center, Math.sqrt(zone.radiusSquared),
                    now, (int) Math.max(1, zone.expiresAtTick - now));
        }
    }

    /**
     * Emits particles on frozen entities that someone can see. Players and
     * target freezes always get them; other entities share a fixed budget.
     */
    private static void emitFrozenParticles(ServerLevel level, LevelState state, long now) {
        if (level.players().isEmpty()) {
            return;
        }
        int decorativeBudget = 24;
        for (FreezeRecord record : state.frozen.values()) {
            Entity entity = level.getEntity(record.entityId);
            if (entity == null || !TemporalVisuals.hasViewer(level, entity)) {
                continue;
            }
            boolean important = entity instanceof Player
                    || record.coveringZones.stream().anyMatch(state.targetFreezes::containsKey);
            if (!important && decorativeBudget <= 0) {
                continue;
            }
            if (entity instanceof LivingEntity living && living.isAlive()) {
                TemporalVisuals.frozenAura(level, living, now);
            } else if (entity instanceof Projectile) {
                TemporalVisuals.projectileHold(level, entity, now);
            } else {
                continue;
            }
            if (!important) {
                decorativeBudget--;
            }
        }
    }

    /**
     * Redraws every active wall, passing its remaining ticks as at least 1.
     */
    private static void emitWallParticles(ServerLevel level, LevelState state) {
        long now = level.getServer().getTickCount();
        for (TemporalWall wall : state.walls.values()) {
            TemporalVisuals.wall(level, wall.center, wall.normal, wall.halfWidth, wall.halfHeight,
                    (int) Math.max(1, wall.expiresAtTick - now));
        }
    }

    /**
     * Tests the path segment from the entity's position to position+movement against the sphere,
     * using the segment point closest to the center. Example: start (0,0,0), movement (10,0,0),
     * center (5,3,0), radiusSquared 16 gives t = 50/100 = 0.5, closest point (5,0,0) and distance
     * squared 9, so the segment hits.
     */
    private static boolean segmentIntersectsZone(Entity entity, Vec3 movement, Zone zone) {
        Vec3 start = entity.position();
        if (start.distanceToSqr(zone.center) <= zone.radiusSquared) {
            return true;
        }
        double lengthSquared = movement.lengthSqr();
        if (lengthSquared < 1.0e-12) {
            return false;
        }
        // t is where the center projects onto the movement line; clamping to 0..1 keeps the
        // closest point on the segment itself.
        double t = zone.center.subtract(start).dot(movement) / lengthSquared;
        double clamped = Math.max(0.0, Math.min(1.0, t));
        Vec3 closest = start.add(movement.scale(clamped));
        return closest.distanceToSqr(zone.center) <= zone.radiusSquared;
    }

    /**
     * Returns the root vehicle and at most 64 of its passengers, so long
     * passenger chains cannot make the scan unbounded.
     */
    private static List<Entity> graphMembers(Entity entity) {
        Entity root = entity.getRootVehicle();
        if (!root.isVehicle()) {
            return List.of(root);
        }
        List<Entity> members = new java.util.ArrayList<>();
        members.add(root);
        for (Entity passenger : root.getIndirectPassengers()) {
            if (members.size() >= 65) {
                break;
            }
            members.add(passenger);
        }
        return members;
    }

    /**
     * A graph touches the zone when any member, not only the entity asked about, is inside the
     * sphere.
     */
    private static boolean graphTouchesZone(Entity entity, Zone zone) {
        for (Entity member : graphMembers(entity)) {
            if (member.distanceToSqr(zone.center) <= zone.radiusSquared) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether a zone may freeze this entity. The caster, immune types, graphs
     * TemporalSimulation refuses and recovering entities are excluded first. Players then need
     * affectPlayers, must not be spectating and must allow hostile control by the caster.
     * Projectiles need affectProjectiles and must not belong to the caster. Any other entity
     * qualifies only if it is a living entity that is alive, primed TNT, an item, a falling block,
     * a boat or a minecart.
     */
    private static boolean eligible(Entity entity, Zone zone) {
        if (entity.getUUID().equals(zone.casterId) || entity.getType().is(ModTags.TIME_STOP_IMMUNE)
                || !TemporalSimulation.canFreezeGraph(entity, zone.casterId, zone.affectPlayers)
                || entity.level() instanceof ServerLevel level
                && LEVELS.get(level.dimension()) != null
                && recovering(LEVELS.get(level.dimension()), entity)) {
            return false;
        }
        if (entity instanceof Player player) {
            return zone.affectPlayers && !player.isSpectator()
                    && entity.level() instanceof ServerLevel serverLevel
                    && TemporalSafety.allowsHostileControl(serverLevel, zone.casterId, entity);
        }
        if (entity instanceof Projectile projectile) {
            if (!zone.affectProjectiles || entity.getType().is(ModTags.TIME_STOP_PROJECTILE_IMMUNE)) {
                return false;
            }
            Entity owner = projectile.getOwner();
            return owner == null || !owner.getUUID().equals(zone.casterId);
        }
        return entity instanceof LivingEntity && entity.isAlive()
                || entity instanceof PrimedTnt || entity instanceof ItemEntity
                || entity instanceof FallingBlockEntity || entity instanceof Boat
                || entity instanceof AbstractMinecart;
    }

    /**
     * A caster counts only while it is a loaded living entity that is alive, not removed and not a
     * spectating player.
     */
    private static boolean isCasterValid(ServerLevel level, UUID casterId) {
        Entity caster = level.getEntity(casterId);
        return caster instanceof LivingEntity living && living.isAlive() && !living.isRemoved()
                && (!(living instanceof Player player) || !player.isSpectator());
    }

    /**
     * Removes the caster's sources but leaves freeze records alone. Callers reconcile or wait for
     * the next tick so the entities held by those sources get released.
     */
    private static void endZonesOwnedBy(LevelState state, UUID casterId) {
        state.zones.values().removeIf(zone -> zone.casterId.equals(casterId));
        state.targetFreezes.values().removeIf(source -> source.casterId.equals(casterId));
        state.walls.values().removeIf(wall -> wall.casterId.equals(casterId));
    }

    /**
     * Pure lookup with no side effects. Unlike isFrozen, it ignores the record's source set and
     * the vehicle graph.
     */
    public static boolean hasFreezeRecord(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return false;
        }
        LevelState state = LEVELS.get(level.dimension());
        return state != null && state.frozen.containsKey(entity.getUUID());
    }

    /**
     * Whether the entity or its root vehicle is inside the recovery window that
     * follows an expired continuous freeze.
     */
    public static boolean isControlRecovering(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return false;
        }
        // Returns false when the dimension has no state.
        LevelState state = LEVELS.get(level.dimension());
        return state != null && recovering(state, entity);
    }

    /**
     * The cast to ServerLevel means callers must pass server-side entities. An absent entry
     * defaults to 0, which is never greater than the current tick, so the entity counts as not
     * recovering. The root vehicle is checked too, so passengers share their vehicle's window.
     */
    private static boolean recovering(LevelState state, Entity entity) {
        long now = ((ServerLevel) entity.level()).getServer().getTickCount();
        return state.recoveringUntil.getOrDefault(entity.getUUID(), 0L) > now
                || state.recoveringUntil.getOrDefault(entity.getRootVehicle().getUUID(), 0L) > now;
    }

    /**
     * Clients read TemporalSimulation's copy of the synced walls. On the server, an immutable
     * snapshot is returned, so callers may iterate it while walls change.
     */
    public static List<TemporalWall> walls(Level level) {
        if (level.isClientSide) {
            return TemporalSimulation.clientWalls(level);
        }
        LevelState state = LEVELS.get(level.dimension());
        return state == null ? List.of() : List.copyOf(state.walls.values());
    }

    /**
     * Decides whether a wall blocks an entity. The caster, immune types, spectators and
     * projectiles owned by the caster pass through. On the server the wall also stops nothing when
     * the caster is not loaded, or when the protected entity, the root vehicle or any passenger is
     * allied with the caster or exempt from hostile control. On clients only the first checks
     * apply.
     */
    public static boolean wallAffects(Entity entity, TemporalWall wall) {
        if (entity == null || entity.isRemoved() || entity.getUUID().equals(wall.casterId)
                || entity.getType().is(ModTags.TIME_STOP_IMMUNE)
                || entity instanceof Player player && player.isSpectator()) {
            return false;
        }
        // For projectiles the owner is judged instead of the projectile, so the caster's allies
        // can fire through the wall.
        Entity owner = entity instanceof Projectile projectile ? projectile.getOwner() : null;
        Entity protectedEntity = owner != null ? owner : entity;
        if (protectedEntity.getUUID().equals(wall.casterId)) {
            return false;
        }
        if (entity.level() instanceof ServerLevel level) {
            Entity caster = level.getEntity(wall.casterId);
            if (caster == null || TemporalSimulation.allied(caster, protectedEntity)
                    || !TemporalSafety.allowsHostileControl(caster, protectedEntity)) {
                return false;
            }
            // The wall applies only if no member of the vehicle graph is allied
            // with the caster or exempt from hostile control.
            Entity blockedGraph = entity.getRootVehicle();
            if (TemporalSimulation.allied(caster, blockedGraph)) {
                return false;
            }
            for (Entity passenger : blockedGraph.getIndirectPassengers()) {
                if (TemporalSimulation.allied(caster, passenger)
                        || !TemporalSafety.allowsHostileControl(caster, passenger)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Clips a vehicle graph's movement against the active walls. Callers own actual motion. */
    public static Vec3 clipWallMovement(Entity entity, Vec3 movement, boolean fireContacts) {
        // Passengers return their movement unchanged, because the root's call already sweeps every
        // member's box.
        if (entity.isPassenger()) {
            return movement;
        }

        // Only living entities, boats, minecarts and other vehicles are clipped.
        if (!(entity instanceof LivingEntity)
                && !(entity instanceof Boat)
                && !(entity instanceof AbstractMinecart)
                && !entity.isVehicle()) {
            return movement;
        }
        // Non-finite or negligible movement is returned as it is, to keep the sweep math away from
        // NaN and zero-length vectors.
        if (!Double.isFinite(movement.lengthSqr()) || movement.lengthSqr() < 1.0e-14) {
            return movement;
        }
        // On clients only locally controlled entities are clipped; the motion of other entities
        // comes from the server.
        if (entity.level().isClientSide && !entity.isControlledByLocalInstance()) {
            return movement;
        }
        List<TemporalWall> active = walls(entity.level());
        Vec3 remaining = movement;

        // Up to four contacts are resolved. Each one slides the remaining movement along the wall,
        // so corners where walls meet can take several passes.
        for (int iteration = 0; iteration < 4; iteration++) {
            TemporalWallGeometry.Contact first = null;
            TemporalWall firstWall = null;
            for (TemporalWall wall : active) {
                if (!wallAffects(entity, wall)) {
                    continue;
                }
                for (Entity member : graphMembers(entity)) {
                    TemporalWallGeometry.Contact contact = TemporalWallGeometry.sweep(
                            member.getBoundingBox(), remaining, wall.center, wall.normal,
                            wall.halfWidth, wall.halfHeight);
                    if (contact != null && (first == null || contact.fraction() < first.fraction())) {
                        first = contact;
                        firstWall = wall;
                    }
                }
            }
            if (first == null) {
                return remaining;
            }

            // The contact point is estimated from the root's position, even when another member's
            // box touched the wall first.
            Vec3 position = entity.position().add(remaining.scale(first.fraction()));
            Vec3 slid = first.slide(remaining);
            // A slide that leaves the vector unchanged means no progress, so the loop stops and
            // the vector is returned.
            if (slid.distanceToSqr(remaining) < 1.0e-14) {
                return remaining;
            }
            remaining = slid;
            if (fireContacts && entity.level() instanceof ServerLevel serverLevel) {
                wallContact(serverLevel, entity, firstWall, position);
            }
        }
        return remaining;
    }

    /**
     * Builds a box of the mob's size standing on the node's block, centered in the column.
     * Example: width 0.6 at node (10,64,-3) gives x 10.2 to 10.8 and z -2.8 to -2.2, from y 64 up
     * to 64 plus the mob's height.
     */
    public static boolean wallBlocksNode(Mob mob, int x, int y, int z) {
        double halfWidth = mob.getBbWidth() * 0.5;
        AABB box = new AABB(x + 0.5 - halfWidth, y, z + 0.5 - halfWidth,
                x + 0.5 + halfWidth, y + mob.getBbHeight(), z + 0.5 + halfWidth);
        for (TemporalWall wall : walls(mob.level())) {
            if (wallAffects(mob, wall)
                    && TemporalWallGeometry.overlaps(box, wall.center, wall.normal,
                            wall.halfWidth, wall.halfHeight)) {
                return true;
            }
        }
        return false;
    }

    /** Bounds the number of wall-contact events posted per entity and per server tick. */
    private static void wallContact(ServerLevel level, Entity entity,
                                    TemporalWall wall, Vec3 position) {
        LevelState state = LEVELS.get(level.dimension());
        if (state == null) {
            return;
        }
        long now = level.getServer().getTickCount();
        WallContactKey key = new WallContactKey(wall.id, entity.getUUID());
        // Each wall and entity pair has a 10-tick cooldown. The -100 default lets a first contact
        // through, since now + 100 is at least 10.
        if (now - state.wallContacts.getOrDefault(key, -100L) < 10L) {
            return;
        }
        // The per-tick counter resets on the first contact of a new tick. The Long.MIN_VALUE start
        // value makes the very first call reset it.
        if (state.contactBudgetTick != now) {
            state.contactBudgetTick = now;
            state.contactsThisTick = 0;
        }
        // At most 8 contacts are handled per tick. Once 512 pairs are tracked, new pairs are
        // refused but known pairs can still fire.
        if (state.contactsThisTick >= 8
                || state.wallContacts.size() >= 512 && !state.wallContacts.containsKey(key)) {
            return;
        }
        state.contactsThisTick++;
        state.wallContacts.put(key, now);

        // Make mobs replan their path around the wall.
        if (entity instanceof Mob mob) {
            mob.getNavigation().recomputePath();
        }

        TemporalWallContactEvent event =
                new TemporalWallContactEvent(wall.id, wall.casterId, entity, position);
        NeoForge.EVENT_BUS.post(event);
        // Cancelling the event only suppresses the sound. The cooldown, budget and path recompute
        // have already taken effect.
        if (!event.isCanceled()) {
            level.playSound(null, position.x, position.y, position.z,
                    ModSounds.TIME_FREEZE.get(), SoundSource.PLAYERS, 0.35F, 1.25F);
        }
    }

    /**
     * Keys cooldowns by wall and entity together, so one entity can hit two walls in the same
     * tick.
     */
    private record WallContactKey(UUID wall, UUID entity) {
    }

    /**
     * Creates the level's state on first use. Only the source-creating methods call this; every
     * other path uses LEVELS.get.
     */
    private static LevelState state(ServerLevel level) {
        return LEVELS.computeIfAbsent(level.dimension(), ignored -> new LevelState());
    }

    /**
     * Only sources, freezes and recovery windows keep a level alive. Wall-contact timestamps and
     * the contact budget do not, and go away with the state.
     */
    private static void pruneEmptyLevel(ResourceKey<Level> dimension, LevelState state) {
        if (state.zones.isEmpty() && state.targetFreezes.isEmpty() && state.walls.isEmpty()
                && state.frozen.isEmpty() && state.recoveringUntil.isEmpty()) {
            LEVELS.remove(dimension);
        }
    }

    private static final class LevelState {
        /**
         * Zones, target freezes and walls are all keyed by source id. Their ids share a single
         * namespace inside FreezeRecord.coveringZones.
         */
        private final Map<UUID, Zone> zones = new HashMap<>();
        private final Map<UUID, TargetFreeze> targetFreezes = new HashMap<>();
        private final Map<UUID, TemporalWall> walls = new HashMap<>();
        /**
         * One record per frozen entity, keyed by the entity's UUID.
         */
        private final Map<UUID, FreezeRecord> frozen = new HashMap<>();
        /**
         * Entity UUID mapped to the tick when its recovery ends; it recovers while this value is
         * greater than now.
         */
        private final Map<UUID, Long> recoveringUntil = new HashMap<>();
        /**
         * Tick of the last handled contact per wall and entity pair, trimmed after 40 ticks by
         * tickStart.
         */
        private final Map<WallContactKey, Long> wallContacts = new HashMap<>();
        /**
         * Tick the contact budget belongs to, and the number of contacts handled in that tick.
         */
        private long contactBudgetTick = Long.MIN_VALUE;
        private int contactsThisTick;
    }

    /**
     * A sphere fixed where the caster stood. radiusSquared is compared with squared distances, and
     * the square root is taken only for bounds and visuals.
     */
    private record Zone(UUID id, UUID casterId, Vec3 center, double radiusSquared,
                         long expiresAtTick, boolean affectPlayers, boolean affectProjectiles) {
    }

    /**
     * Freezes the target's whole vehicle graph until expiresAtTick, as long as the target is
     * alive.
     */
    private record TargetFreeze(UUID id, UUID casterId, UUID targetId, long expiresAtTick) {
    }

    /**
     * A vertical rectangle through center, with a horizontal unit normal and half extents along
     * its width and height. It is public because walls(Level) returns these records.
     */
    public record TemporalWall(UUID id, UUID casterId, Vec3 center, Vec3 normal,
                               double halfWidth, double halfHeight, long expiresAtTick) {
    }

    /**
     * travelFraction is the share of the swept movement at which the wall is reached and is used
     * to pick the nearest wall; anchor is the nudged stop point.
     */
    private record WallCapture(UUID wallId, Vec3 anchor, double travelFraction) {
    }

    /**
     * Entities of these kinds get the 200-tick continuous-freeze limit and a recovery window when
     * released; all other entities stay frozen for as long as a source covers them.
     */
    private static boolean hasBoundedControlClock(Entity entity) {
        return entity instanceof LivingEntity
                || entity instanceof Boat
                || entity instanceof AbstractMinecart
                || entity.isVehicle();
    }

    /**
     * Captured state of one frozen entity, used by enforceRecord to pin it and by restore to
     * release it.
     */
    private static final class FreezeRecord {
        private final UUID entityId;
        /**
         * anchor and resumeVelocity are mutable, so wall captures and temporal relocation can move
         * a frozen entity without recapturing it.
         */
        private Vec3 anchor;
        private Vec3 resumeVelocity;
        private final float yRot;
        private final float xRot;
        private final float fallDistance;
        /**
         * Tick at which tickStart forcibly releases the entity, or Long.MAX_VALUE for unbounded
         * kinds.
         */
        private final long controlDeadline;
        /**
         * Ids of every zone, target freeze and wall holding the entity, always stored as an
         * immutable copy.
         */
        private Set<UUID> coveringZones;

        private FreezeRecord(Entity entity, Set<UUID> coveringZones, Vec3 capturedAnchor) {
            this.entityId = entity.getUUID();
            this.anchor = capturedAnchor == null ? entity.position() : capturedAnchor;
            // Projectiles store TemporalModifierManager's canonical velocity rather than their
            // current delta movement, so a projectile that was already being held resumes with its
            // proper velocity.
            this.resumeVelocity = entity instanceof Projectile
                    ? TemporalModifierManager.canonicalProjectileVelocity(entity)
                    : entity.getDeltaMovement();
            this.yRot = entity.getYRot();
            this.xRot = entity.getXRot();
            this.fallDistance = entity.fallDistance;
            this.coveringZones = Set.copyOf(coveringZones);
            // Example: captured at tick 1000, a living entity gets deadline 1200; tickStart at
            // tick 1200 releases it and sets recovery until 1260.
            this.controlDeadline = hasBoundedControlClock(entity)
                    ? ((ServerLevel) entity.level()).getServer().getTickCount()
                            + MAX_CONTINUOUS_FREEZE_TICKS
                    : Long.MAX_VALUE;
        }

        private static FreezeRecord capture(Entity entity, Set<UUID> coveringZones, Vec3 anchor) {
            return new FreezeRecord(entity, coveringZones, anchor);
        }

        /**
         * Gives back the captured velocity and fall distance but leaves the entity where it is.
         * Clients are told the freeze ended at its current position, and the projectile hold is
         * disarmed.
         */
        private void restore(Entity entity) {
            entity.setDeltaMovement(resumeVelocity);
            TemporalSimulationNetwork.sync(entity, false, entity.position());
            entity.fallDistance = fallDistance;
            entity.hurtMarked = true;
            if (entity instanceof Projectile) {
                TemporalProjectileRecovery.disarm(entity, TemporalProjectileRecovery.FREEZE);
            }
        }
    }
}
