/*
 * Passes NeoForge and spellbook events on to TemporalAnchorManager, which holds the actual state.
 * Apart from spell selection, each listener acts only on server levels or server players. Deaths
 * are handled in two passes: one at highest priority for observation, one at lowest priority that
 * may cancel the death. Login, logout, dimension change, cloning, entity removal, chunk and level
 * unloads and server shutdown each reset or clear the manager's stored state.
 */
package net.quabedex.irons_chronomancy.time;

import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerRecasts;
import io.redspace.ironsspellbooks.capabilities.magic.RecastInstance;
import io.redspace.ironsspellbooks.compat.Curios;
import io.redspace.ironsspellbooks.player.ClientMagicData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "irons_chronomancy")
public final class TemporalAnchorEvents {
    private TemporalAnchorEvents() {}

    /**
     * Runs on both client and server, so recasts come from ClientMagicData on the client and from
     * the player's MagicData on the server.
     */
    @SubscribeEvent
    public static void selections(SpellSelectionManager.SpellSelectionEvent event) {
        Player player = event.getEntity();
        PlayerRecasts recasts = player.level().isClientSide
                ? ClientMagicData.getRecasts()
                : MagicData.getPlayerMagicData(player).getPlayerRecasts();

        // For each anchor kind, the spell is offered only if three things hold: it has an active
        // recast, that recast carries TemporalAnchorCastData, and the spell is enabled. The option
        // uses the recast's spell level, so the recast stays selectable even if the spell is not
        // already in the manager's list.
        for (TemporalAnchorManager.Kind kind : TemporalAnchorManager.Kind.values()) {
            AbstractSpell spell = TemporalAnchorManager.spell(kind);
            RecastInstance recast = recasts.getRecastInstance(spell.getSpellId());
            if (!recasts.isRecastActive(recast) || !(recast.getCastData() instanceof TemporalAnchorCastData)) continue;
            if (!spell.isEnabled()) continue;
            boolean present = event.getManager().getAllSpells().stream()
                    .anyMatch(option -> option.spellData.getSpell() == spell);
            // Skipping spells already present keeps a duplicate entry out of the selection list.
            if (!present) {
                event.addSelectionOption(
                        new SpellData(spell, recast.getSpellLevel()),
                        Curios.SPELLBOOK_SLOT + "_chronomancy_" + spell.getSpellName(),
                        0);
            }
        }
    }

    @SubscribeEvent
    public static void tick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) TemporalAnchorManager.tick(level);
    }

    /**
     * At HIGHEST priority the manager sees the death before normal and lower-priority listeners
     * handle it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void observeDeath(LivingDeathEvent event) {
        TemporalAnchorManager.beginDeath(event);
    }

    /**
     * At LOWEST priority, cancellations by other listeners are already applied and the event is
     * skipped. The death is cancelled only when rescue returns true for a server player.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (TemporalAnchorManager.rescue(player, event)) event.setCanceled(true);
    }

    /**
     * HIGHEST priority lets the manager scale the cooldown before lower-priority listeners see the
     * event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void cooldown(SpellCooldownAddedEvent.Pre event) {
        TemporalAnchorManager.scaleCooldown(event);
    }

    /**
     * Only entities leaving a server level are removed from the manager.
     */
    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel) TemporalAnchorManager.removeEntity(event.getEntity());
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) TemporalAnchorManager.resetPlayer(player);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) TemporalAnchorManager.resetPlayer(player);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) TemporalAnchorManager.resetPlayer(player);
    }

    /**
     * The original player instance is reset, at highest priority, before other clone listeners
     * run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void clonePlayer(PlayerEvent.Clone event) {
        if (event.getOriginal() instanceof ServerPlayer player) TemporalAnchorManager.resetPlayer(player);
    }

    @SubscribeEvent
    public static void chunkUnload(ChunkEvent.Unload event) {
        // The manager gets the level and chunk position, so it can drop state tied to that chunk.
        if (event.getLevel() instanceof ServerLevel level) TemporalAnchorManager.unloadChunk(level, event.getChunk().getPos());
    }

    @SubscribeEvent
    public static void levelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) TemporalAnchorManager.clearLevel(level);
    }

    /**
     * Clears state for all levels at once, whichever level is still loaded.
     */
    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        TemporalAnchorManager.clearAll();
    }
}
