/*
 * Throttles the feedback for temporal wall contacts on the server. The lowest-priority handler
 * cancels each server-side contact event, then keeps one budget per wall id in each dimension,
 * using the server tick count to space visual effects at least 4 ticks apart and the contact sound
 * at least 6 ticks apart. Budgets live in a shared static map keyed by dimension, then by wall id.
 * A level tick sweep every 40 ticks drops budgets not seen for 100 ticks, and level unload or
 * server stop drops them outright.
 */
package net.quabedex.irons_chronomancy.time;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.quabedex.irons_chronomancy.registry.ModSounds;

@EventBusSubscriber(modid = "irons_chronomancy")
public final class TemporalAudioEvents {
    private static final Map<ResourceKey<Level>, Map<UUID, ContactBudget>>
            CONTACTS = new HashMap<>();

    private TemporalAudioEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void wallContact(TemporalWallContactEvent event) {
        // Client-side contact events return here untouched and are not canceled.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        // Canceling comes before the viewer check, so every server-side contact is consumed even
        // when nobody is watching and nothing is shown or played.
        event.setCanceled(true);
        if (!TemporalVisuals.hasViewer(level, event.getEntity())) return;
        long now = level.getServer().getTickCount();
        Map<UUID, ContactBudget> worldBudgets =
                CONTACTS.computeIfAbsent(level.dimension(), key -> new HashMap<>());
        // Cap tracked walls per dimension; new walls past the cap stay silent.
        if (!worldBudgets.containsKey(event.getWallId())
                && worldBudgets.size() >= 128) return;
        ContactBudget budget = worldBudgets.computeIfAbsent(event.getWallId(),
                key -> new ContactBudget());
        budget.seen = now;
        Vec3 contact = event.getPosition();
        if (now - budget.visual >= 4) {
            budget.visual = now;
            // The wall's normal is found by id. If no wall in this level has that id, the visual
            // is skipped, but the visual timestamp has still been advanced.
            for (TimeStopManager.TemporalWall wall : TimeStopManager.walls(level)) {
                if (wall.id().equals(event.getWallId())) {
                    TemporalVisuals.wallContact(level, contact, wall.normal(),
                            0.65f);
                    break;
                }
            }
        }
        if (now - budget.audio < 6) return;
        budget.audio = now;
        level.playSound(null, contact.x, contact.y, contact.z,
                ModSounds.TEMPORAL_WALL_CONTACT.get(), SoundSource.PLAYERS,
                .42f, .96f + level.random.nextFloat() * .08f);
    }

    @SubscribeEvent
    public static void tick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        long now = level.getServer().getTickCount();
        if (now % 40 != 0) return;
        Map<UUID, ContactBudget> worldBudgets = CONTACTS.get(level.dimension());
        if (worldBudgets == null) return;
        // Example: a wall last seen at tick 140 survives the sweep at 200 (60 ticks idle) and is
        // dropped at 240 (100 ticks idle).
        worldBudgets.values().removeIf(budget -> now - budget.seen >= 100);
        if (worldBudgets.isEmpty()) CONTACTS.remove(level.dimension());
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level)
            CONTACTS.remove(level.dimension());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent ignored) {
        CONTACTS.clear();
    }

    private static final class ContactBudget {
        /**
         * Starting at -100 lets the first contact pass both throttles, since even at tick 0 the
         * gap is 100, which is at least 4 and at least 6.
         */
        private long audio = -100;
        private long visual = -100;
        private long seen;
    }
}
