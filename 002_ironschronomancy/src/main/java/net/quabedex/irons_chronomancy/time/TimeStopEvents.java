/*
 * Routes NeoForge server events into the time-stop and temporal managers. Frozen entities have
 * their ticks, attacks, interactions, pickups and item use cancelled, while each level tick drives
 * the managers in a fixed order. Entity leave, death, logout, clone, level unload and server stop
 * clear per-entity state from every manager. Deaths and teleports are queued in static collections
 * and settled on a later tick of the level they came from, after the other handlers had a chance
 * to cancel them. Most handlers return early on the client side.
 */
package net.quabedex.irons_chronomancy.time;

import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.entity.player.ArrowLooseEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Holds only static handlers and static queues, so all of its state is shared across every server
 * level and is cleared at level unload and server stop.
 */
public final class TimeStopEvents {
    // Deaths and teleports are settled on the next level tick, once every handler has had a chance to cancel them.
    private static final Map<UUID, LivingDeathEvent> PENDING_DEATH_CLEANUP = new HashMap<>();
    /**
     * Each entry waits for the next pre or post tick of its source level. Entries are dropped
     * early when the entity leaves its level or that level unloads.
     */
    private static final List<PendingTeleport> PENDING_TELEPORTS = new ArrayList<>();

    /**
     * Private so the class is never instantiated; it is used only through its static members.
     */
    private TimeStopEvents() {
    }

    /**
     * Runs at HIGHEST so a frozen living entity's tick is cancelled before lower-priority handlers
     * see it. Falling dilation is applied only to living entities that are not frozen, and only on
     * the server.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof LivingEntity living) || living.level().isClientSide) {
            return;
        }
        if (TimeStopManager.isFrozen(living)) {
            event.setCanceled(true);
        } else {
            TemporalModifierManager.applyFallingDilation(living);
        }
    }

    @SubscribeEvent
    public static void onLevelTickPre(LevelTickEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Pending teleports and deaths are settled before the managers tick, so a teleported or
        // dead entity's stale freeze or history state is gone by the time the managers run.
        processPendingTeleports(level);
        processPendingDeaths(level);
        TemporalPlayerStateManager.tick(level);
        TemporalCombatManager.tick(level);
        TemporalModifierManager.tickStart(level);
        TimeStopManager.tickStart(level);
    }

    @SubscribeEvent
    public static void onLevelTickPost(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Draining teleports again here settles teleports queued during this tick in the same
        // tick, instead of leaving them until the next pre tick.
        processPendingTeleports(level);
        TemporalModifierManager.tickEnd(level);
        TimeStopManager.tickEnd(level);
    }

    /**
     * HIGHEST priority lets recovery run before any handler can cancel the join, so it is
     * attempted even for joins that are later cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoinRecovery(EntityJoinLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel) {
            TemporalProjectileRecovery.recover(event.getEntity());
        }
    }

    /**
     * LOWEST priority plus the cancel check means only entities whose join actually went ahead are
     * registered with the managers.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoinClassification(EntityJoinLevelEvent event) {
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        TemporalModifierManager.onEntityJoined(level, event.getEntity());
        TimeStopManager.onEntityJoined(level, event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Pending entries for this entity are discarded so a later tick does not settle a death or
        // teleport for an entity that already left.
        PENDING_DEATH_CLEANUP.remove(event.getEntity().getUUID());
        PENDING_TELEPORTS.removeIf(pending -> pending.entityId.equals(event.getEntity().getUUID()));
        // A player leaving because of a dimension change keeps their player state: the change is
        // finished and borrowed modifiers are detached rather than the player being removed.
        if (event.getEntity() instanceof ServerPlayer player && player.getRemovalReason() == Entity.RemovalReason.CHANGED_DIMENSION) {
            TemporalPlayerStateManager.finishDimensionChange(player);
            TemporalModifierManager.detachBorrowedForDimension(level, player);
        }
        TimeStopManager.onEntityLeft(level, event.getEntity());
        TemporalCombatManager.removeEntity(level, event.getEntity().getUUID());
        TemporalHistoryManager.remove(level, event.getEntity().getUUID());
        TemporalModifierManager.removeEntity(level, event.getEntity());
        // Only removals for reasons other than a dimension change drop the player's state, with
        // false passed as removePlayer's second argument.
        if (event.getEntity() instanceof ServerPlayer player
                && player.getRemovalReason() != Entity.RemovalReason.CHANGED_DIMENSION) {
            TemporalPlayerStateManager.removePlayer(player, false);
        }
    }

    /**
     * HIGHEST priority so a frozen projectile, or one the modifier manager rejects for this hit,
     * has its impact cancelled before others handle it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!event.getProjectile().level().isClientSide
                && (TimeStopManager.isFrozen(event.getProjectile())
                || TemporalModifierManager.shouldCancelImpact(event.getProjectile(), event.getRayTraceResult()))) {
            event.setCanceled(true);
        }
    }

    /**
     * LOWEST with receiveCanceled records every death, cancelled or not, after all other handlers
     * have run. Whether it was cancelled is checked only when the queue is processed. A second
     * death for the same UUID replaces the earlier entry.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel)) {
            return;
        }
        PENDING_DEATH_CLEANUP.put(event.getEntity().getUUID(), event);
    }

    /**
     * LOWEST priority so the interception sees the damage after other handlers changed it. When
     * interceptDamage returns true, the damage is zeroed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof ServerPlayer player
                && TemporalPlayerStateManager.interceptDamage(player, event.getNewDamage())) {
            event.setNewDamage(0.0F);
        }
    }

    /**
     * Only entities whose own action would cause the damage are blocked, on the server side only.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }
        Entity directEntity = event.getSource().getDirectEntity();
        Entity causingEntity = event.getSource().getEntity();
        boolean frozenDirect = directEntity != null && TimeStopManager.isFrozen(directEntity);
        // The causing entity counts only when it acted directly, meaning there is no separate
        // direct entity or the direct entity is the causer itself. Example: an unfrozen arrow shot
        // by a frozen skeleton still hits, because its direct entity is the arrow.
        boolean directActionByFrozenOwner = causingEntity != null
                && (directEntity == null || directEntity == causingEntity)
                && TimeStopManager.isFrozen(causingEntity);
        if (frozenDirect || directActionByFrozenOwner) {
            event.setCanceled(true);
        }
    }

    /**
     * A frozen caster's spell is cancelled before it starts.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onSpellPreCast(SpellPreCastEvent event) {
        cancelIfFrozen(event, event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttackEntity(AttackEntityEvent event) {
        cancelIfFrozen(event, event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        cancelInteractionIfFrozen(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onSpecificEntityInteract(PlayerInteractEvent.EntityInteractSpecific event) {
        cancelInteractionIfFrozen(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockInteract(PlayerInteractEvent.RightClickBlock event) {
        cancelInteractionIfFrozen(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onItemInteract(PlayerInteractEvent.RightClickItem event) {
        cancelInteractionIfFrozen(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        cancelInteractionIfFrozen(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!event.getLevel().isClientSide() && TimeStopManager.isFrozen(event.getPlayer())) {
            event.setCanceled(true);
        }
    }

    /**
     * Item pickup is denied through a FALSE TriState rather than cancellation.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onItemPickup(ItemEntityPickupEvent.Pre event) {
        if (!event.getPlayer().level().isClientSide && TimeStopManager.isFrozen(event.getPlayer())) {
            event.setCanPickup(TriState.FALSE);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExperiencePickup(PlayerXpEvent.PickupXp event) {
        if (!event.getEntity().level().isClientSide && TimeStopManager.isFrozen(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onSwapHands(LivingSwapItemsEvent.Hands event) {
        cancelIfFrozen(event, event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onArrowLoose(ArrowLooseEvent event) {
        cancelIfFrozen(event, event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onUseItemTick(LivingEntityUseItemEvent.Tick event) {
        cancelIfFrozen(event, event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onStopUsingItem(LivingEntityUseItemEvent.Stop event) {
        cancelIfFrozen(event, event.getEntity());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            TemporalModifierManager.resumeBorrowedPaybackOnLogin(player);
        }
    }

    /**
     * Borrowed payback is persisted before the player's state is removed, with true passed to
     * removePlayer. After that, the player is released from time stop, history and modifiers.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            TemporalModifierManager.persistBorrowedPaybackOnLogout(player);
            TemporalPlayerStateManager.removePlayer(player, true);
        }
        releasePlayer(event.getEntity());
    }

    /**
     * Skips travel already cancelled by other handlers, so debt is only settled for an attempt
     * that is still going ahead at this point.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDimensionTravel(EntityTravelToDimensionEvent event) {
        if (event.isCanceled()) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            TemporalPlayerStateManager.settleDebtForDimensionAttempt(player);
            // Settling the debt can kill the player; a dead player must not change dimension.
            if (!player.isAlive()) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Teleports performed by the mod's own temporal teleport are ignored. Every other teleport is
     * queued, cancelled or not, and its cancellation is read when the queue is processed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onTeleport(EntityTeleportEvent event) {
        if (TemporalTeleport.isActive(event.getEntity())) {
            return;
        }
        if (event.getEntity().level() instanceof ServerLevel level) {
            PENDING_TELEPORTS.add(new PendingTeleport(
                    level, event.getEntity().getUUID(), event.getEntity(), event
            ));
        }
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The previous level can be null, in which case there is nothing to drop. Otherwise
            // the player is dropped from that level's time stop because it now lives in another
            // level.
            ServerLevel previousLevel = player.server.getLevel(event.getFrom());
            if (previousLevel != null) {
                TimeStopManager.dropEntity(previousLevel, player.getUUID());
            }
            TemporalModifierManager.attachBorrowedAfterDimensionChange(player.serverLevel(), player);
        }
    }

    /**
     * On a death clone, the original player's state and borrowed persistence are cleared. On a
     * non-death clone, debt is settled, the dimension change is finished and borrowed modifiers
     * are detached. In both cases the original is then cleaned up.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (event.getOriginal() instanceof ServerPlayer original) {
            if (event.isWasDeath()) {
                TemporalPlayerStateManager.removePlayer(original, false);
                TemporalModifierManager.clearBorrowedPersistence(original);
            } else {
                TemporalPlayerStateManager.settleDebtForDimensionAttempt(original);
                TemporalPlayerStateManager.finishDimensionChange(original);
                TemporalModifierManager.detachBorrowedForDimension(original.serverLevel(), original);
            }
        }
        cleanupPlayer(event.getOriginal());
        // After a death the new player also has its borrowed persistence cleared. Otherwise
        // borrowed modifiers are reattached to the replacement in its current level.
        if (event.isWasDeath()) {
            TemporalModifierManager.clearBorrowedPersistence(event.getEntity());
        } else if (event.getEntity() instanceof ServerPlayer replacement) {
            TemporalModifierManager.attachBorrowedAfterDimensionChange(replacement.serverLevel(), replacement);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Pending entries are matched to the unloading level by identity, so entries belonging to
        // other levels stay queued.
        PENDING_DEATH_CLEANUP.values().removeIf(death -> death.getEntity().level() == level);
        PENDING_TELEPORTS.removeIf(pending -> pending.sourceLevel == level);
        TimeStopManager.clearLevel(level);
        TemporalCombatManager.clearLevel(level);
        TemporalHistoryManager.clearLevel(level);
        TemporalModifierManager.clearLevel(level);
        TemporalPlayerStateManager.clearLevel(level);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        PENDING_DEATH_CLEANUP.clear();
        PENDING_TELEPORTS.clear();
        // Managers that are handed the server's levels get every loaded level so they can clear
        // per-level state.
        TimeStopManager.clearAll(event.getServer().getAllLevels());
        TemporalCombatManager.clearAll();
        TemporalHistoryManager.clearAll();
        TemporalModifierManager.clearAll(event.getServer().getAllLevels());
        TemporalPlayerStateManager.clearAll();
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // The speed already set by earlier handlers is scaled. Example: with a mining factor of
        // 0.5, a speed of 4.0 becomes 2.0.
        event.setNewSpeed(event.getNewSpeed() * TemporalModifierManager.miningFactor(event.getEntity()));
    }

    /**
     * Shared by the interaction handlers. For a frozen player on the server, it cancels the event
     * when it is cancellable and then sets FAIL as the result for the click types that carry one.
     * LeftClickBlock gets only the cancellation.
     */
    private static void cancelInteractionIfFrozen(PlayerInteractEvent event) {
        if (event.getLevel().isClientSide || !TimeStopManager.isFrozen(event.getEntity())) {
            return;
        }
        if (event instanceof ICancellableEvent cancellable) {
            cancellable.setCanceled(true);
        }
        if (event instanceof PlayerInteractEvent.RightClickBlock click) {
            click.setCancellationResult(InteractionResult.FAIL);
        } else if (event instanceof PlayerInteractEvent.RightClickItem click) {
            click.setCancellationResult(InteractionResult.FAIL);
        } else if (event instanceof PlayerInteractEvent.EntityInteract click) {
            click.setCancellationResult(InteractionResult.FAIL);
        } else if (event instanceof PlayerInteractEvent.EntityInteractSpecific click) {
            click.setCancellationResult(InteractionResult.FAIL);
        }
    }

    /**
     * Events that are not cancellable are left untouched even when the entity is frozen.
     */
    private static void cancelIfFrozen(Event event, Entity entity) {
        if (!entity.level().isClientSide && TimeStopManager.isFrozen(entity)
                && event instanceof ICancellableEvent cancellable) {
            cancellable.setCanceled(true);
        }
    }

    /**
     * Uses dropEntity, not releaseEntity, and clears history and modifiers only when the player is
     * in a server level.
     */
    private static void cleanupPlayer(Entity player) {
        if (player.level() instanceof ServerLevel level) {
            TimeStopManager.dropEntity(level, player.getUUID());
            TemporalHistoryManager.remove(level, player.getUUID());
            TemporalModifierManager.removeEntity(level, player);
        }
    }

    /**
     * Entries belonging to other levels stay queued for their own level's tick. Each entry is
     * removed before it is checked, so every death is examined once only.
     */
    private static void processPendingDeaths(ServerLevel level) {
        Iterator<Map.Entry<UUID, LivingDeathEvent>> iterator = PENDING_DEATH_CLEANUP.entrySet().iterator();
        while (iterator.hasNext()) {
            LivingDeathEvent death = iterator.next().getValue();
            LivingEntity entity = death.getEntity();
            if (entity.level() != level) {
                continue;
            }
            iterator.remove();
            // Cleanup runs only when the death was not cancelled and the entity is dead or
            // removed. A cancelled death, or an entity that is still alive and not removed, keeps
            // its state.
            if (death.isCanceled() || entity.isAlive() && !entity.isRemoved()) {
                continue;
            }
            TimeStopManager.dropEntity(level, entity.getUUID());
            TemporalHistoryManager.remove(level, entity.getUUID());
            TemporalModifierManager.removeEntity(level, entity);
            // Player deaths also clear player state and borrowed persistence, matching the death
            // branch of the clone handler.
            if (entity instanceof ServerPlayer player) {
                TemporalPlayerStateManager.removePlayer(player, false);
                TemporalModifierManager.clearBorrowedPersistence(player);
            }
        }
    }

    /**
     * Mirrors processPendingDeaths. Entries from this level are consumed once, and only teleports
     * that were not cancelled release the entity from time stop.
     */
    private static void processPendingTeleports(ServerLevel level) {
        Iterator<PendingTeleport> iterator = PENDING_TELEPORTS.iterator();
        while (iterator.hasNext()) {
            PendingTeleport pending = iterator.next();
            if (pending.sourceLevel != level) {
                continue;
            }
            iterator.remove();
            if (pending.event.isCanceled()) {
                continue;
            }
            TimeStopManager.releaseEntity(level, pending.entity);
            // Projectiles are additionally released from the modifier manager.
            if (pending.entity instanceof Projectile) {
                TemporalModifierManager.releaseProjectile(level, pending.entity);
            }
        }
    }

    private static void releasePlayer(Entity player) {
        if (player.level() instanceof ServerLevel level) {
            TimeStopManager.releaseEntity(level, player);
            TemporalHistoryManager.remove(level, player.getUUID());
            TemporalModifierManager.removeEntity(level, player);
        }
    }

    /**
     * sourceLevel lets the queue be drained and pruned per level, and entityId lets the leave
     * handler drop entries by UUID.
     */
    private record PendingTeleport(ServerLevel sourceLevel, UUID entityId, Entity entity, EntityTeleportEvent event) {
    }
}
