/*
 * Sends server-side time-manipulation state to clients as two client-bound payloads: one carries
 * per-entity state (frozen, movement-locked, speed factor, anchor, velocity), and the other
 * carries the temporal walls that affect a given player. Payload registration sets a ready flag,
 * and every send path returns early until it is set. Entity state goes to all players tracking the
 * entity plus the entity itself. Wall lists are filtered per player, sorted, capped and sent only
 * when they differ from the last list sent to that player. A nested game-event subscriber resends
 * state on login, dimension change, respawn and tracking start, and keeps the per-player cache in
 * step.
 */
package net.quabedex.irons_chronomancy.network;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.quabedex.irons_chronomancy.IronsChronomancy;
import net.quabedex.irons_chronomancy.time.TemporalModifierManager;
import net.quabedex.irons_chronomancy.time.TimeStopManager;

@EventBusSubscriber(modid = "irons_chronomancy", bus = EventBusSubscriber.Bus.MOD)
public final class TemporalSimulationNetwork {
    /**
     * Becomes true only after both payload types are registered, so nothing is sent for an
     * unregistered type.
     */
    private static boolean ready;
    // Last wall packet sent to each player, to skip resending unchanged data
    private static final Map<ServerPlayer, Walls> WALLS_SENT = new WeakHashMap<>();
    private TemporalSimulationNetwork() {}

    @SubscribeEvent public static void setup(RegisterPayloadHandlersEvent event) {
        // Both handlers defer to the client thread through enqueueWork before handing the decoded
        // packet to ClientTemporalPackets.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(State.TYPE, State.STREAM_CODEC, (packet, context) -> context.enqueueWork(() -> ClientTemporalPackets.state(packet)));
        registrar.playToClient(Walls.TYPE, Walls.STREAM_CODEC, (packet, context) -> context.enqueueWork(() -> ClientTemporalPackets.walls(packet)));
        ready = true;
    }

    /**
     * Treats the entity as frozen when TimeStopManager holds a freeze record for it, and uses its
     * current position as the anchor.
     */
    public static void sync(Entity entity) { sync(entity, TimeStopManager.hasFreezeRecord(entity), entity.position()); }

    public static void sync(Entity entity, boolean frozen, Vec3 anchor) {
        // Nothing is sent from a client-side level, or when the level has no players who could
        // receive the packet.
        if (!ready || !(entity.level() instanceof ServerLevel level) || level.players().isEmpty()) return;
        // A server player with no connection cannot receive the self copy of the packet, so the
        // whole send is skipped.
        if (entity instanceof ServerPlayer player && player.connection == null) return;
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, snapshot(entity, frozen, anchor));
    }

    /**
     * Entities that are not living get the neutral values, locked false and factor 1.0; only
     * living entities are asked for their movement lock and factor.
     */
    private static State snapshot(Entity entity, boolean frozen, Vec3 anchor) {
        boolean locked = entity instanceof LivingEntity living && TemporalModifierManager.isMovementLocked(living);
        double factor = entity instanceof LivingEntity living ? TemporalModifierManager.movementFactor(living) : 1.0D;
        return new State(entity.level().dimension().location(), entity.getId(), entity.getUUID(),
                frozen, locked, factor, anchor, entity.getDeltaMovement());
    }

    public static void syncWalls(ServerLevel level) {
        if (!ready) return;
        // Each player gets a separate list because walls are filtered by whether they affect that
        // player.
        for (ServerPlayer player : level.players()) syncWalls(player);
    }

    private static void syncWalls(ServerPlayer player) {
        if (!ready || player.connection == null) return;
        // Sorting by id keeps the list order stable, so the same set of walls yields an equal
        // packet. The cap of 64 matches the count the decoder accepts.
        var walls = TimeStopManager.walls(player.level()).stream().filter(w -> TimeStopManager.wallAffects(player, w))
                .sorted(Comparator.comparing(TimeStopManager.TemporalWall::id)).limit(64).toList();
        Walls packet = new Walls(player.level().dimension().location(), walls);
        // Record equality compares the dimension and each wall in order. If neither has changed
        // since the last send to this player, no packet goes out.
        if (packet.equals(WALLS_SENT.get(player))) return;
        PacketDistributor.sendToPlayer(player, packet);
        // The cache is updated only after a send. Its weak keys let a discarded player object drop
        // out of the map.
        WALLS_SENT.put(player, packet);
    }

    private static void writeVector(RegistryFriendlyByteBuf buffer, Vec3 vector) {
        buffer.writeDouble(vector.x); buffer.writeDouble(vector.y); buffer.writeDouble(vector.z);
    }

    private static Vec3 readVector(RegistryFriendlyByteBuf buffer) {
        Vec3 vector = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        // A NaN or infinite component makes the squared length non-finite. So does a component as
        // large as 1e200, because its square overflows to infinity.
        if (!Double.isFinite(vector.lengthSqr())) throw new IllegalArgumentException("Invalid temporal vector");
        return vector;
    }

    public record State(ResourceLocation dimension, int entityId, UUID uuid, boolean frozen, boolean locked,
                        double factor, Vec3 anchor, Vec3 velocity) implements CustomPacketPayload {
        public static final Type<State> TYPE = new Type<>(IronsChronomancy.id("simulation_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, State> STREAM_CODEC = StreamCodec.of(State::encode, State::decode);
        @Override public Type<State> type() { return TYPE; }
        /**
         * Fields are written in exactly the order decode reads them; changing one side without the
         * other breaks the stream.
         */
        private static void encode(RegistryFriendlyByteBuf buffer, State packet) {
            buffer.writeResourceLocation(packet.dimension); buffer.writeVarInt(packet.entityId); buffer.writeUUID(packet.uuid);
            buffer.writeBoolean(packet.frozen); buffer.writeBoolean(packet.locked); buffer.writeDouble(packet.factor);
            writeVector(buffer, packet.anchor); writeVector(buffer, packet.velocity);
        }
        private static State decode(RegistryFriendlyByteBuf buffer) {
            ResourceLocation dimension = buffer.readResourceLocation(); int id = buffer.readVarInt();
            UUID uuid = buffer.readUUID(); boolean frozen = buffer.readBoolean(), locked = buffer.readBoolean();
            // Factors outside the range 0 to 2.5 inclusive, or non-finite values, make the decoder
            // throw instead of producing a State.
            double factor = buffer.readDouble(); if (!Double.isFinite(factor) || factor < 0 || factor > 2.5D) throw new IllegalArgumentException("Invalid temporal factor");
            // Java evaluates arguments left to right, so the first vector read becomes the anchor
            // and the second becomes the velocity, matching encode.
            return new State(dimension, id, uuid, frozen, locked, factor, readVector(buffer), readVector(buffer));
        }
    }

    public record Walls(ResourceLocation dimension,
                        List<TimeStopManager.TemporalWall> walls) implements CustomPacketPayload {
        public static final Type<Walls> TYPE = new Type<>(IronsChronomancy.id("simulation_walls"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Walls> STREAM_CODEC = StreamCodec.of(Walls::encode, Walls::decode);
        @Override public Type<Walls> type() { return TYPE; }
        private static void encode(RegistryFriendlyByteBuf buffer, Walls packet) {
            // The encoder writes any list size; only the limit in syncWalls keeps it within the
            // decoder's cap of 64.
            buffer.writeResourceLocation(packet.dimension); buffer.writeVarInt(packet.walls.size());
            for (TimeStopManager.TemporalWall wall : packet.walls) { buffer.writeUUID(wall.id()); buffer.writeUUID(wall.casterId()); writeVector(buffer, wall.center());
                writeVector(buffer, wall.normal()); buffer.writeDouble(wall.halfWidth()); buffer.writeDouble(wall.halfHeight()); buffer.writeLong(wall.expiresAtTick()); }
        }
        private static Walls decode(RegistryFriendlyByteBuf buffer) {
            ResourceLocation dim = buffer.readResourceLocation(); int count = buffer.readVarInt();
            // A negative or oversized count is rejected before allocating, so a bad length cannot
            // size the list.
            if (count < 0 || count > 64) throw new IllegalArgumentException("Invalid wall count");
            List<TimeStopManager.TemporalWall> walls = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                UUID id = buffer.readUUID(), caster = buffer.readUUID(); Vec3 center = readVector(buffer), normal = readVector(buffer);
                double halfWidth = buffer.readDouble(), halfHeight = buffer.readDouble(); long expiry = buffer.readLong();
                // Half extents must lie in (0, 64], and the normal must be unit length within 1e-3
                // on its squared length and horizontal. For example, (0.6, 0, 0.8) passes, since
                // 0.36 + 0.64 = 1, while (0, 1, 0) fails the y check.
                if (!Double.isFinite(halfWidth) || !Double.isFinite(halfHeight) || halfWidth <= 0 || halfHeight <= 0 || halfWidth > 64 || halfHeight > 64 || Math.abs(normal.lengthSqr() - 1.0D) > 1.0E-3D || Math.abs(normal.y) > 1.0E-3D) throw new IllegalArgumentException("Invalid temporal wall");
                walls.add(new TimeStopManager.TemporalWall(id, caster, center, normal, halfWidth, halfHeight, expiry));
            }
            // The decoded packet holds an unmodifiable copy of the list.
            return new Walls(dim, List.copyOf(walls));
        }
    }

    @EventBusSubscriber(modid = "irons_chronomancy")
    public static final class Tracking {
        private Tracking() {}
        /**
         * Tracking start checks isFrozen rather than the freeze record. It sends only non-neutral
         * state, meaning frozen, locked or a factor not exactly 1.0, so ordinary entities produce
         * no traffic.
         */
        @SubscribeEvent public static void start(PlayerEvent.StartTracking event) {
            if (!ready || !(event.getEntity() instanceof ServerPlayer player) || player.connection == null) return;
            Entity target = event.getTarget();
            State packet = snapshot(target, TimeStopManager.isFrozen(target), target.position());
            if (packet.frozen || packet.locked || packet.factor != 1.0D) PacketDistributor.sendToPlayer(player, packet);
        }
        @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
            // Removing the cached entry first forces syncWalls to send a full list, even one equal
            // to the list sent before.
            if (event.getEntity() instanceof ServerPlayer player) { WALLS_SENT.remove(player); TemporalSimulationNetwork.sync(player); TemporalSimulationNetwork.syncWalls(player); }
        }
        @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) { WALLS_SENT.remove(player); TemporalSimulationNetwork.sync(player); TemporalSimulationNetwork.syncWalls(player); }
        }
        @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) { WALLS_SENT.remove(player); TemporalSimulationNetwork.sync(player); TemporalSimulationNetwork.syncWalls(player); }
        }
        @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
            // Dropping the entry on logout keeps a rejoining player from being matched against a
            // stale packet.
            if (event.getEntity() instanceof ServerPlayer player) WALLS_SENT.remove(player);
        }
        /**
         * Clearing on server stop leaves no cached packets behind for the next server start in the
         * same process.
         */
        @SubscribeEvent public static void stopped(ServerStoppedEvent event) { WALLS_SENT.clear(); }
    }
}
