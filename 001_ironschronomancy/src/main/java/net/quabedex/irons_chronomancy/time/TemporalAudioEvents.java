/*
 * Throttles the visual effect and sound played when an entity touches a temporal wall, keeping
 * per-level, per-wall budgets that record when each last fired. The contact handler runs last,
 * cancels the event and plays effects only when a viewer is near. Every 40 ticks each level drops
 * stale budgets, and unload and server stop clear them.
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
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quabedex.irons_chronomancy.registry.ModSounds;

@Mod.EventBusSubscriber(modid = "irons_chronomancy")
public final class TemporalAudioEvents {
    /**
     * Keyed by level, then by wall id; wallContact caps each level at 128 walls.
     */
    private static final Map<ResourceKey<Level>, Map<UUID, ContactBudget>> CONTACTS = new HashMap<>();

    private TemporalAudioEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void wallContact(TemporalWallContactEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        // Cancelled before the viewer check, so the event is consumed even when nothing plays.
        event.setCanceled(true);
        if (!TemporalVisuals.hasViewer(level, event.getEntity())) return;
        long now = level.m_7654_().m_129921_();
        Map<UUID, ContactBudget> worldBudgets = CONTACTS.computeIfAbsent(level.m_46472_(), ignored -> new HashMap<>());
        // A new wall beyond 128 in this level gets no effects until pruning frees room, while
        // walls already tracked still pass.
        if (!worldBudgets.containsKey(event.getWallId()) && worldBudgets.size() >= 128) return;
        ContactBudget budget = worldBudgets.computeIfAbsent(event.getWallId(), ignored -> new ContactBudget());
        budget.seen = now;
        Vec3 position = event.getPosition();
        // Visuals fire at most every 4 ticks and sound every 6: contacts on ticks 100 to 106 give
        // visuals at 100 and 104, sound at 100 and 106.
        if (now - budget.visual >= 4L) {
            budget.visual = now;
            // The wall is looked up by id for its normal; if it is not listed, no visual plays,
            // yet the timestamp has already moved.
            for (TimeStopManager.TemporalWall wall : TimeStopManager.walls(level)) {
                if (!wall.id().equals(event.getWallId())) continue;
                TemporalVisuals.wallContact(level, position, wall.normal(), 0.65F);
                break;
            }
        }
        if (now - budget.audio >= 6L) {
            budget.audio = now;
            level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_, ModSounds.TEMPORAL_WALL_CONTACT.get(),
                    SoundSource.PLAYERS, 0.42F, 0.96F + level.f_46441_.m_188501_() * 0.08F);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        long now = level.m_7654_().m_129921_();
        // A budget last seen at tick 0 meets the 100-tick age at tick 100, but is only removed at
        // 120, the next multiple of 40.
        if (now % 40L != 0L) return;
        Map<UUID, ContactBudget> worldBudgets = CONTACTS.get(level.m_46472_());
        if (worldBudgets == null) return;
        worldBudgets.values().removeIf(budget -> now - budget.seen >= 100L);
        if (worldBudgets.isEmpty()) CONTACTS.remove(level.m_46472_());
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) CONTACTS.remove(level.m_46472_());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        CONTACTS.clear();
    }

    private static final class ContactBudget {
        /**
         * Starting at -100 lets the first contact pass both gaps.
         */
        private long audio = -100L;
        private long visual = -100L;
        private long seen;
    }
}
