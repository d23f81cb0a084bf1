/*
 * Applies temporal entity states and wall updates received on the client. A state whose entity
 * isn't found in the current dimension is queued by UUID and retried on each client tick for up to
 * 100 ticks. The queue keeps at most 1024 entries and is cleared whenever no level is loaded.
 */
package net.quabedex.irons_chronomancy.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.quabedex.irons_chronomancy.time.TemporalEntityState;
import net.quabedex.irons_chronomancy.time.TemporalSimulation;

@EventBusSubscriber(modid = "irons_chronomancy", value = Dist.CLIENT)
public final class ClientTemporalPackets {
    // States whose entity was not yet present on the client; retried every tick until they expire
    private static final Map<UUID, Pending> PENDING = new LinkedHashMap<>();
    private static long ticks;
    private ClientTemporalPackets() {}

    private record Pending(TemporalSimulationNetwork.State state, long expiry) {}

    public static void state(TemporalSimulationNetwork.State state) {
        // Removing first lets a newer state for the same UUID replace a queued one and moves it to
        // the end of insertion order.
        PENDING.remove(state.uuid());
        if (!apply(state)) {
            // LinkedHashMap iterates in insertion order, so this evicts the oldest queued state.
            if (PENDING.size() >= 1024) PENDING.remove(PENDING.keySet().iterator().next());
            PENDING.put(state.uuid(), new Pending(state, ticks + 100L));
        }
    }

    private static boolean apply(TemporalSimulationNetwork.State state) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !level.dimension().location().equals(state.dimension())) return false;
        Entity entity = level.getEntity(state.entityId());
        // An id whose entity has a different UUID belongs to some other entity, so the state waits
        // instead.
        if (entity == null || !entity.getUUID().equals(state.uuid())) return false;
        TemporalEntityState data = (TemporalEntityState) entity;
        boolean wasStopped = data.chrono$frozen() || data.chrono$locked();
        data.chrono$state(state.frozen(), state.locked(), state.factor());
        // A frozen or locked entity is pinned at the anchor, with its old position reset so it
        // doesn't interpolate. On release, the sent velocity is restored.
        if (state.frozen() || state.locked()) {
            TemporalSimulation.relocate(() -> entity.setPos(state.anchor()));
            entity.setOldPosAndRot();
            entity.setDeltaMovement(Vec3.ZERO);
        } else if (wasStopped) entity.setDeltaMovement(state.velocity());
        return true;
    }

    public static void walls(TemporalSimulationNetwork.Walls state) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !level.dimension().location().equals(state.dimension())) return;
        TemporalSimulation.clientWalls(level, state.walls());
    }

    @SubscribeEvent public static void tick(ClientTickEvent.Post event) {
        ticks++;
        if (Minecraft.getInstance().level == null) { PENDING.clear(); return; }
        // Expiry is checked before apply, so an expired state is dropped without a last attempt.
        PENDING.values().removeIf(pending -> pending.expiry <= ticks || apply(pending.state));
    }
}
