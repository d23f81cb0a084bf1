/*
 * Routes Forge and spellbook events into TemporalAnchorManager and keeps no state of its own.
 * Selection events run on both sides and add active anchor recasts as selectable spells. Level
 * ticks and chunk, level and entity removals are passed on only for server levels. Player login,
 * logout, dimension change and cloning reset that player's anchor state. Death is handled in two
 * passes: observeDeath at HIGHEST priority, then death at LOWEST, which may cancel the death.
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
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "irons_chronomancy")
public final class TemporalAnchorEvents {
    private TemporalAnchorEvents() {}

    // Event runs on both client and server
    @SubscribeEvent
    public static void selections(SpellSelectionManager.SpellSelectionEvent event) {
        Player player = event.getEntity();
        boolean client = player.m_9236_().f_46443_;
        // The client reads recasts from ClientMagicData and the server from the player's
        // MagicData, so both sides build the same options.
        PlayerRecasts recasts = client ? ClientMagicData.getRecasts() : MagicData.getPlayerMagicData(player).getPlayerRecasts();
        for (TemporalAnchorManager.Kind kind : TemporalAnchorManager.Kind.values()) {
            AbstractSpell spell = TemporalAnchorManager.spell(kind);
            RecastInstance recast = recasts.getRecastInstance(spell.getSpellId());
            if (!recasts.isRecastActive(recast) || !(recast.getCastData() instanceof TemporalAnchorCastData)) {
                continue;
            }
            if (!spell.isEnabled() || event.getManager().getAllSpells().stream().anyMatch(option -> option.spellData.getSpell() == spell)) {
                continue;
            }
            // The slot key joins the spellbook slot name with the spell name, giving each anchor
            // spell its own key.
            event.addSelectionOption(
                    new SpellData(spell, recast.getSpellLevel()),
                    Curios.SPELLBOOK_SLOT + "_chronomancy_" + spell.getSpellName(),
                    0);
        }
    }

    // Event runs on client and server; only server levels are handled
    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        // Only the END phase is used, so the manager ticks once per server level per tick, after
        // the level's own tick work.
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
            TemporalAnchorManager.tick(level);
        }
    }

    // Event runs on server
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void observeDeath(LivingDeathEvent event) {
        TemporalAnchorManager.beginDeath(event);
    }

    // Event runs on server
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (TemporalAnchorManager.rescue(player, event)) {
            // Cancelling the death keeps the player alive when the manager reports a rescue.
            event.setCanceled(true);
        }
    }

    // Event runs on server
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void cooldown(SpellCooldownAddedEvent.Pre event) {
        TemporalAnchorManager.scaleCooldown(event);
    }

    // Event runs on both client and server; only server levels are handled
    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel) {
            TemporalAnchorManager.removeEntity(event.getEntity());
        }
    }

    // Event runs on server
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Joining and leaving both reset the player's anchor state, so none carries over
            // between sessions.
            TemporalAnchorManager.resetPlayer(player);
        }
    }

    // Event runs on server
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            TemporalAnchorManager.resetPlayer(player);
        }
    }

    // Event runs on server
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Changing dimension resets the player's state just as login does.
        if (event.getEntity() instanceof ServerPlayer player) {
            TemporalAnchorManager.resetPlayer(player);
        }
    }

    // Event runs on server
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void clonePlayer(PlayerEvent.Clone event) {
        // The reset targets the original player being replaced, and HIGHEST priority runs it
        // before lower-priority clone listeners.
        if (event.getOriginal() instanceof ServerPlayer player) {
            TemporalAnchorManager.resetPlayer(player);
        }
    }

    // Event runs on both client and server; only server levels are handled
    @SubscribeEvent
    public static void chunkUnload(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Passes the position of the unloading chunk together with its level.
            TemporalAnchorManager.unloadChunk(level, event.getChunk().m_7697_());
        }
    }

    // Event runs on both client and server; only server levels are handled
    @SubscribeEvent
    public static void levelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Clears state for this one level; stopping below clears it for all levels at once.
            TemporalAnchorManager.clearLevel(level);
        }
    }

    // Event runs on server
    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        TemporalAnchorManager.clearAll();
    }
}
