/*
 * Applies temporal state and wall packets to the client world. A state matches only when the
 * dimension, entity id and UUID all agree. Unmatched states wait in PENDING, keyed by UUID, and
 * are retried at the end of each client tick until 100 ticks pass. PENDING is cleared whenever no
 * level is loaded.
 */
package net.quabedex.irons_chronomancy.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quabedex.irons_chronomancy.time.TemporalEntityState;
import net.quabedex.irons_chronomancy.time.TemporalSimulation;

@Mod.EventBusSubscriber(
        modid = "irons_chronomancy",
        value = Dist.CLIENT)
public final class ClientTemporalPackets {
    // States for entities not yet present on the client, retried each tick until they expire
    private static final Map<UUID, Pending> PENDING = new LinkedHashMap<>();

    private static long ticks;

    private ClientTemporalPackets() {}

    private record Pending(
            TemporalSimulationNetwork.State state,
            long expiry
    ) {
    }

    /**
     * Removing first makes a newer state for the same UUID replace the older one and move to the
     * end of insertion order, since re-putting an existing key would keep its old position.
     */
    public static void state(TemporalSimulationNetwork.State state) {
        PENDING.remove(state.uuid());
        if (!apply(state)) {
            // At 1024 entries, the eldest inserted entry is evicted to make room.
            if (PENDING.size() >= 1024) {
                PENDING.remove(PENDING.keySet().iterator().next());
            }
            // Example: queued at ticks = 500 gives expiry 600, so apply is retried at ticks 501 to
            // 599 and the entry is dropped at 600.
            PENDING.put(state.uuid(),
                    new Pending(state, ticks + 100L));
        }
    }

    private static boolean apply(
            TemporalSimulationNetwork.State state
    ) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || !level.m_46472_().m_135782_().equals(state.dimension())) {
            return false;
        }

        Entity entity = level.m_6815_(state.entityId());
        // A UUID mismatch means the id now belongs to a different entity, so the state waits
        // instead of landing on it.
        if (entity == null || !entity.m_20148_().equals(state.uuid())) {
            return false;
        }

        TemporalEntityState data = (TemporalEntityState) entity;
        // Read before chrono$state overwrites it, so the stopped-to-running transition can be
        // detected.
        boolean wasStopped = data.chrono$frozen() || data.chrono$locked();
        data.chrono$state(state.frozen(), state.locked(), state.factor());

        if (state.frozen() || state.locked()) {
            TemporalSimulation.relocate(() -> entity.m_146884_(state.anchor()));
            entity.m_146867_();
            entity.m_20256_(Vec3.f_82478_);
        } else if (wasStopped) {
            entity.m_20256_(state.velocity());
        }
        return true;
    }

    public static void walls(TemporalSimulationNetwork.Walls state) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null
                && level.m_46472_().m_135782_()
                .equals(state.dimension())) {
            TemporalSimulation.clientWalls(level, state.walls());
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        ticks++;
        if (Minecraft.m_91087_().f_91073_ == null) {
            PENDING.clear();
            return;
        }
        // The expiry test comes first, so an expired entry is dropped without a final apply; a
        // successful apply also removes the entry.
        PENDING.values().removeIf(pending ->
                pending.expiry <= ticks || apply(pending.state));
    }
}
