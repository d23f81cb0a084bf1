/*
 * Connects Forge and spell-cast events to the static temporal managers. HIGHEST-priority gates
 * cancel ticks, attacks, impacts, interactions and pickups involving entities that TimeStopManager
 * reports as frozen, while LOWEST-priority handlers classify joining entities and drop per-entity
 * state when entities leave, die, log out, clone or change dimension. Death and teleport events
 * are not acted on at once: they go into two static queues and are resolved during the matching
 * server level's tick, by which point their final cancelled state is settled. Level unload and
 * server stop empty both queues and clear the state held by the five managers.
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
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingSwapItemsEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Forge event integration for the temporal systems.
 * <p>
 * Frozen-entity gates run at HIGHEST priority and cleanup handlers at LOWEST.
 * Death and teleport cleanup is deferred to the level tick.
 */
public final class TimeStopEvents {

    /**
     * Deaths waiting for their final cancelled state, keyed by the entity's UUID from m_20148_();
     * a second death of the same entity before the next START tick replaces the earlier event.
     */
    private static final Map<UUID, LivingDeathEvent> PENDING_DEATH_CLEANUP = new HashMap<>();
    /**
     * Teleports waiting to be released; each is handled only by the tick of the level it was
     * queued from.
     */
    private static final List<PendingTeleport> PENDING_TELEPORTS = new ArrayList<>();

    private TimeStopEvents() {
    }

    /// Cancels the tick of frozen entities before their movement and AI run.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Both branches apply only when f_46443_ is false; because the dilation branch is an else,
        // a frozen entity never receives falling dilation.
        if (!event.getEntity().m_9236_().f_46443_ && TimeStopManager.isFrozen(event.getEntity())) {
            event.setCanceled(true);
        } else if (!event.getEntity().m_9236_().f_46443_) {
            TemporalModifierManager.applyFallingDilation(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (!(event.level instanceof ServerLevel level)) {
            return;
        }
        // Both queues are resolved before any manager ticks, so confirmed deaths and teleports
        // have already dropped or released their state when the managers run.
        if (event.phase == TickEvent.Phase.START) {
            processPendingTeleports(level);
            processPendingDeaths(level);
            TemporalPlayerStateManager.tick(level);
            TemporalCombatManager.tick(level);
            TemporalModifierManager.tickStart(level);
            TimeStopManager.tickStart(level);
        } else {
            // Teleports queued during this tick's entity updates are released before
            // TimeStopManager.tickEnd; deaths wait for the next START phase.
            processPendingTeleports(level);
            TemporalModifierManager.tickEnd(level);
            TimeStopManager.tickEnd(level);
        }
    }

    /**
     * Runs ahead of the LOWEST classification handler, so an entity is recovered before the
     * managers classify it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoinRecovery(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        TemporalProjectileRecovery.recover(event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoinClassification(EntityJoinLevelEvent event) {
        // A cancelled join is skipped so the managers never start tracking an entity that did not
        // enter the level.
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
        // Queued death and teleport entries for this entity are discarded, so later tick
        // processing never acts on an entity that has left.
        PENDING_DEATH_CLEANUP.remove(event.getEntity().m_20148_());
        PENDING_TELEPORTS.removeIf(pending -> pending.entityId.equals(event.getEntity().m_20148_()));
        // A player leaving through CHANGED_DIMENSION keeps its player state: it is finished and
        // its borrowed state detached instead of removed. The later check removes the player only
        // for other removal reasons.
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_146911_() == Entity.RemovalReason.CHANGED_DIMENSION) {
            TemporalPlayerStateManager.finishDimensionChange(player);
            TemporalModifierManager.detachBorrowedForDimension(level, player);
        }
        TimeStopManager.onEntityLeft(level, event.getEntity());
        TemporalCombatManager.removeEntity(level, event.getEntity().m_20148_());
        TemporalHistoryManager.remove(level, event.getEntity().m_20148_());
        TemporalModifierManager.removeEntity(level, event.getEntity());
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_146911_() != Entity.RemovalReason.CHANGED_DIMENSION) {
            TemporalPlayerStateManager.removePlayer(player, false);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // The || short-circuits, so shouldCancelImpact is not consulted for a projectile that is
        // already frozen.
        if (!event.getProjectile().m_9236_().f_46443_
                && (TimeStopManager.isFrozen(event.getProjectile())
                || TemporalModifierManager.shouldCancelImpact(event.getProjectile(), event.getRayTraceResult()))) {
            event.setCanceled(true);
        }
    }

    /**
     * receiveCanceled is true so that cancelled deaths are queued too; the queue later skips them
     * by reading isCanceled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_() instanceof ServerLevel) {
            // Cleanup waits for the next level tick so a cancelled death is
            // recognised before any state is dropped.
            PENDING_DEATH_CLEANUP.put(event.getEntity().m_20148_(), event);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        // Runs last, so interceptDamage sees the amount left by earlier subscribers and only for
        // damage nobody cancelled; a true result cancels the damage.
        if (!event.isCanceled() && event.getEntity() instanceof ServerPlayer player
                && TemporalPlayerStateManager.interceptDamage(player, event.getAmount())) {
            event.setCanceled(true);
        }
    }

    /// Freezing an entity also cancels the damage it deals directly or through
    /// its own actions.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        // Example: a frozen zombie's melee hit has direct and causing entity both equal to the
        // zombie and is cancelled. An arrow from a frozen skeleton has the arrow as direct entity
        // and the skeleton as causing entity, so only the arrow's own frozen state counts.
        Entity directEntity = event.getSource().m_7640_();
        Entity causingEntity = event.getSource().m_7639_();
        boolean frozenDirect = directEntity != null && TimeStopManager.isFrozen(directEntity);
        boolean directActionByFrozenOwner = causingEntity != null
                && (directEntity == null || directEntity == causingEntity)
                && TimeStopManager.isFrozen(causingEntity);
        if (frozenDirect || directActionByFrozenOwner) {
            event.setCanceled(true);
        }
    }

    /**
     * Spell casting by a frozen caster is refused through the same cancellable-aware helper used
     * for attacks, hand swaps and item use below.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onSpellPreCast(SpellPreCastEvent event) {
        cancelIfFrozen(event, event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttackEntity(AttackEntityEvent event) {
        cancelIfFrozen(event, event.getEntity());
    }

    /**
     * All five interaction events use a helper that also sets a FAIL result, so a refused
     * interaction reports failure rather than just stopping.
     */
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
        // Unlike the other gates, this one tests the event's level through m_5776_ and checks the
        // breaking player, not the event entity.
        if (!event.getLevel().m_5776_() && TimeStopManager.isFrozen(event.getPlayer())) {
            event.setCanceled(true);
        }
    }

    /**
     * Item and experience pickups by a frozen entity are refused on the same f_46443_ condition as
     * the tick gate.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onItemPickup(EntityItemPickupEvent event) {
        if (!event.getEntity().m_9236_().f_46443_ && TimeStopManager.isFrozen(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExperiencePickup(PlayerXpEvent.PickupXp event) {
        if (!event.getEntity().m_9236_().f_46443_ && TimeStopManager.isFrozen(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Hand swaps, bow release and item use ticks and stops are all refused for frozen users
     * through cancelIfFrozen.
     */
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
            // Borrowed payback saved at logout is restored here.
            TemporalModifierManager.resumeBorrowedPaybackOnLogin(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Borrowed payback is persisted before the player state is removed; the release below
            // runs for any entity, including non-ServerPlayer ones.
            TemporalModifierManager.persistBorrowedPaybackOnLogout(player);
            TemporalPlayerStateManager.removePlayer(player, true);
        }
        releasePlayer(event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDimensionTravel(EntityTravelToDimensionEvent event) {
        // Travel already cancelled by another subscriber is left alone, so debt is settled only
        // for attempts that would go ahead.
        if (event.isCanceled()) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            TemporalPlayerStateManager.settleDebtForDimensionAttempt(player);
            // Settling the debt can leave m_6084_() false; the travel is then cancelled.
            if (!player.m_6084_()) {
                event.setCanceled(true);
            }
        }
    }

    /// Runs after other subscribers have had the chance to cancel a teleport;
    /// the release itself is deferred to the level tick.
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onTeleport(EntityTeleportEvent event) {
        // Entities that TemporalTeleport marks as active are skipped, as are entities outside a
        // server level. The level and entity are captured now so the release happens in the source
        // level's tick even after the entity has moved.
        if (TemporalTeleport.isActive(event.getEntity())
                || !(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }
        PENDING_TELEPORTS.add(new PendingTeleport(level, event.getEntity().m_20148_(), event.getEntity(), event));
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // previousLevel can be null, in which case no time-stop state is dropped there and
            // only the borrowed state is reattached in the new level.
            ServerLevel previousLevel = player.f_8924_.m_129880_(event.getFrom());
            if (previousLevel != null) {
                TimeStopManager.dropEntity(previousLevel, player.m_20148_());
            }
            TemporalModifierManager.attachBorrowedAfterDimensionChange(player.m_284548_(), player);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (event.getOriginal() instanceof ServerPlayer original) {
            // A death clone removes the original's player state and borrowed persistence.
            // Otherwise the original is treated like a dimension change: debt settled, change
            // finished and borrowed state detached.
            if (event.isWasDeath()) {
                TemporalPlayerStateManager.removePlayer(original, false);
                TemporalModifierManager.clearBorrowedPersistence(original);
            } else {
                TemporalPlayerStateManager.settleDebtForDimensionAttempt(original);
                TemporalPlayerStateManager.finishDimensionChange(original);
                TemporalModifierManager.detachBorrowedForDimension(original.m_284548_(), original);
            }
        }
        cleanupPlayer(event.getOriginal());
        // After the original is cleaned, the replacement either loses borrowed persistence (death)
        // or gets it reattached in its own level.
        if (event.isWasDeath()) {
            TemporalModifierManager.clearBorrowedPersistence(event.getEntity());
        } else if (event.getEntity() instanceof ServerPlayer replacement) {
            TemporalModifierManager.attachBorrowedAfterDimensionChange(replacement.m_284548_(), replacement);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Queued deaths are matched by the entity's current m_9236_(), while queued teleports
            // are matched by the level recorded when they were queued.
            PENDING_DEATH_CLEANUP.values().removeIf(death -> death.getEntity().m_9236_() == level);
            PENDING_TELEPORTS.removeIf(pending -> pending.sourceLevel == level);
            TimeStopManager.clearLevel(level);
            TemporalCombatManager.clearLevel(level);
            TemporalHistoryManager.clearLevel(level);
            TemporalModifierManager.clearLevel(level);
            TemporalPlayerStateManager.clearLevel(level);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Both queues are emptied before the managers, so no pending entry can refer to a stopped
        // server's levels.
        PENDING_DEATH_CLEANUP.clear();
        PENDING_TELEPORTS.clear();
        TimeStopManager.clearAll(event.getServer().m_129785_());
        TemporalCombatManager.clearAll();
        TemporalHistoryManager.clearAll();
        TemporalModifierManager.clearAll(event.getServer().m_129785_());
        TemporalPlayerStateManager.clearAll();
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // The current speed is scaled by the mining factor; for example, 4.0 with a factor of 0.5
        // becomes 2.0.
        event.setNewSpeed(event.getNewSpeed() * TemporalModifierManager.miningFactor(event.getEntity()));
    }

    private static void cancelInteractionIfFrozen(PlayerInteractEvent event) {
        // Cancelling alone would leave the default result, so FAIL is set as the reported outcome
        // of the refused interaction.
        if (!event.getLevel().f_46443_ && TimeStopManager.isFrozen(event.getEntity())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    private static void cancelIfFrozen(Event event, Entity entity) {
        // Forge throws when setCanceled is called on an event that is not cancelable, so the
        // isCancelable check lets this helper accept any Event.
        if (!entity.m_9236_().f_46443_ && TimeStopManager.isFrozen(entity) && event.isCancelable()) {
            event.setCanceled(true);
        }
    }

    /**
     * Uses dropEntity rather than releaseEntity, unlike releasePlayer below.
     */
    private static void cleanupPlayer(Entity player) {
        if (player.m_9236_() instanceof ServerLevel level) {
            TimeStopManager.dropEntity(level, player.m_20148_());
            TemporalHistoryManager.remove(level, player.m_20148_());
            TemporalModifierManager.removeEntity(level, player);
        }
    }

    private static void processPendingDeaths(ServerLevel level) {
        Iterator<Map.Entry<UUID, LivingDeathEvent>> iterator = PENDING_DEATH_CLEANUP.entrySet().iterator();
        while (iterator.hasNext()) {
            LivingDeathEvent death = iterator.next().getValue();
            LivingEntity entity = death.getEntity();
            // Entries for other levels stay queued until that level's tick. Each entry for this
            // level is removed before it is checked, so it is processed exactly once.
            if (entity.m_9236_() != level) {
                continue;
            }
            iterator.remove();
            // Cleanup happens only for a death that stayed uncancelled and whose entity has
            // m_6084_() false or m_213877_() true; a player also loses player state and borrowed
            // persistence.
            if (!death.isCanceled() && (!entity.m_6084_() || entity.m_213877_())) {
                TimeStopManager.dropEntity(level, entity.m_20148_());
                TemporalHistoryManager.remove(level, entity.m_20148_());
                TemporalModifierManager.removeEntity(level, entity);
                if (entity instanceof ServerPlayer player) {
                    TemporalPlayerStateManager.removePlayer(player, false);
                    TemporalModifierManager.clearBorrowedPersistence(player);
                }
            }
        }
    }

    private static void processPendingTeleports(ServerLevel level) {
        Iterator<PendingTeleport> iterator = PENDING_TELEPORTS.iterator();
        while (iterator.hasNext()) {
            PendingTeleport pending = iterator.next();
            if (pending.sourceLevel != level) {
                continue;
            }
            iterator.remove();
            // A teleport cancelled by any subscriber is dropped from the queue without releasing
            // anything.
            if (pending.event.isCanceled()) {
                continue;
            }
            TimeStopManager.releaseEntity(level, pending.entity);
            // Projectiles are additionally released from the modifier manager after the time-stop
            // release.
            if (pending.entity instanceof Projectile) {
                TemporalModifierManager.releaseProjectile(level, pending.entity);
            }
        }
    }

    /**
     * Releases the entity from time stop with releaseEntity instead of dropEntity, then clears its
     * history and modifier state.
     */
    private static void releasePlayer(Entity player) {
        if (player.m_9236_() instanceof ServerLevel level) {
            TimeStopManager.releaseEntity(level, player);
            TemporalHistoryManager.remove(level, player.m_20148_());
            TemporalModifierManager.removeEntity(level, player);
        }
    }

    /**
     * Holds both the UUID, used to match entries when the entity leaves, and the entity itself,
     * used for the release.
     */
    private record PendingTeleport(ServerLevel sourceLevel, UUID entityId,
                                   Entity entity, EntityTeleportEvent event) {
    }
}
