/*
 * Sends server-side temporal state to clients over a versioned Forge channel, using two
 * client-bound messages. State carries one entity's frozen flag, movement lock, movement factor,
 * anchor and velocity, and goes to that entity and everyone tracking it. Walls carries the walls
 * that affect one player and goes only to that player; it is skipped when it equals the last list
 * sent, which is kept in WALLS_SENT. Nothing is sent until setup has registered both messages and
 * set ready. The Tracking listeners push state when tracking starts, and reset and resend on
 * login, dimension change and respawn.
 */
package net.quabedex.irons_chronomancy.network;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.quabedex.irons_chronomancy.IronsChronomancy;
import net.quabedex.irons_chronomancy.time.TemporalModifierManager;
import net.quabedex.irons_chronomancy.time.TimeStopManager;
import net.quabedex.irons_chronomancy.time.TimeStopManager.TemporalWall;

@Mod.EventBusSubscriber(
        modid = "irons_chronomancy",
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class TemporalSimulationNetwork {
    private static final String VERSION = "1";

    /**
     * Both sides accept only the exact version string, so a peer with a different VERSION is
     * refused on this channel.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            IronsChronomancy.id("simulation"), () -> VERSION,
            VERSION::equals, VERSION::equals);

    /**
     * Set at the end of setup; until then every sync and syncWalls call returns without sending.
     */
    private static boolean ready;

    // Last wall snapshot sent to each player, to skip unchanged resends
    private static final Map<ServerPlayer, Walls> WALLS_SENT =
        new WeakHashMap<>();

    private TemporalSimulationNetwork() {
    }

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        // Ids 0 and 1 fix the wire discriminators, so both sides must register the messages in
        // this same pairing.
        CHANNEL.registerMessage(0, State.class, State::encode,
                State::decode, TemporalSimulationNetwork::handleState,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, Walls.class,
                Walls::encode, Walls::decode,
                TemporalSimulationNetwork::handleWalls,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        ready = true;
    }

    public static void sync(Entity entity) {
        // Uses the current position as the anchor and hasFreezeRecord for the frozen flag.
        sync(entity, TimeStopManager.hasFreezeRecord(entity),
                entity.m_20182_());
    }

    public static void sync(
            Entity entity, boolean frozen, Vec3 anchor
    ) {
        // Skips client-side levels and levels with no players, since there would be nobody to
        // receive the packet.
        if ( !ready || !(entity.m_9236_() instanceof ServerLevel level)
                || level.m_6907_().isEmpty()) {
            return;
        }
        // A server player whose f_8906_ is still null cannot be targeted, so it is skipped.
        if (entity instanceof ServerPlayer player
                && player.f_8906_ == null) {
            return;
        }
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF
                        .with(() -> entity),
                snapshot(entity, frozen, anchor));
    }

    private static State snapshot(
            Entity entity, boolean frozen, Vec3 anchor
    ) {
        // Entities that are not LivingEntity are never locked and get a neutral factor of 1.0.
        boolean locked = entity instanceof LivingEntity living
                && TemporalModifierManager.isMovementLocked(living);
        double factor = entity instanceof LivingEntity living
                ? TemporalModifierManager.movementFactor(living)
                : 1.0D;
        return new State(
                entity.m_9236_().m_46472_().m_135782_(),
                entity.m_19879_(), entity.m_20148_(), frozen, locked,
                factor, anchor, entity.m_20184_());
    }

    public static void syncWalls(ServerLevel level) {
        if (!ready) {
            return;
        }
        for (ServerPlayer player : level.m_6907_()) {
            syncWalls(player);
        }
    }

    private static void syncWalls(ServerPlayer player) {
        if (!ready || player.f_8906_ == null) {
            return;
        }
        // Sorting by id keeps the same set of walls in the same order, so an unchanged set
        // compares equal to the last snapshot. The cap of 64 matches the count that Walls.decode
        // accepts.
        List<TemporalWall> walls =
                TimeStopManager.walls(player.m_9236_()).stream()
                        .filter(wall ->
                                TimeStopManager.wallAffects(player, wall))
                        .sorted(Comparator.comparing(TemporalWall::id))
                        .limit(64).toList();
        Walls snapshot = new Walls(
                player.m_9236_().m_46472_().m_135782_(), walls);
        // Equal to the last snapshot sent to this player, so resending would change nothing on the
        // client.
        if (snapshot.equals(WALLS_SENT.get(player))) {
            return;
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                snapshot);
        // Recorded only after the send, so a skipped early return never marks a list as delivered.
        WALLS_SENT.put(player, snapshot);
    }

    private static void handleState(
            State packet, Supplier<NetworkEvent.Context> context
    ) {
        // The work is queued to run on the main thread, and unsafeRunWhenOn keeps
        // ClientTemporalPackets from being touched on a dedicated server.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () ->
                        ClientTemporalPackets.state(packet)));
        context.get().setPacketHandled(true);
    }

    private static void handleWalls(
            Walls packet, Supplier<NetworkEvent.Context> context
    ) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () ->
                        ClientTemporalPackets.walls(packet)));
        context.get().setPacketHandled(true);
    }

    public record State(
            ResourceLocation dimension, int entityId, UUID uuid,
            boolean frozen, boolean locked, double factor, Vec3 anchor,
            Vec3 velocity
    ) {
        /**
         * The field order here must match decode exactly, because the buffer has no field tags.
         */
        static void encode(State packet, FriendlyByteBuf buffer) {
            buffer.m_130085_(packet.dimension);
            buffer.m_130130_(packet.entityId);
            buffer.m_130077_(packet.uuid);
            buffer.writeBoolean(packet.frozen);
            buffer.writeBoolean(packet.locked);
            buffer.writeDouble(packet.factor);
            writeVector(buffer, packet.anchor);
            writeVector(buffer, packet.velocity);
        }

        static State decode(FriendlyByteBuf buffer) {
            ResourceLocation dimension = buffer.m_130281_();
            int id = buffer.m_130242_();
            UUID uuid = buffer.m_130259_();
            boolean frozen = buffer.readBoolean();
            boolean locked = buffer.readBoolean();
            double factor = buffer.readDouble();
            // The factor must lie between 0 and 2.5; for example 2.5 is accepted, while 3.0 or NaN
            // makes the decoder throw.
            if (!Double.isFinite(factor)
                    || factor < 0.0D || factor > 2.5D) {
                throw new IllegalArgumentException(
                        "Invalid temporal factor");
            }
            // Java evaluates arguments left to right, so the first readVector yields the anchor
            // and the second the velocity, in the order encode wrote them.
            return new State(dimension, id, uuid, frozen, locked,
                    factor, readVector(buffer), readVector(buffer));
        }
    }

    public record Walls(
            ResourceLocation dimension, List<TemporalWall> walls
    ) {
        static void encode(Walls packet, FriendlyByteBuf buffer) {
            buffer.m_130085_(packet.dimension);
            // The count is written ahead of the entries so decode knows how many to read.
            buffer.m_130130_(packet.walls.size());
            for (TemporalWall wall : packet.walls) {
                buffer.m_130077_(wall.id());
                buffer.m_130077_(wall.casterId());
                writeVector(buffer, wall.center());
                writeVector(buffer, wall.normal());
                buffer.writeDouble(wall.halfWidth());
                buffer.writeDouble(wall.halfHeight());
                buffer.writeLong(wall.expiresAtTick());
            }
        }

        static Walls decode(FriendlyByteBuf buffer) {
            ResourceLocation dimension = buffer.m_130281_();
            int count = buffer.m_130242_();
            // Rejects a negative count or one above the 64 the sender caps to before allocating
            // the list.
            if (count < 0 || count > 64) {
                throw new IllegalArgumentException(
                        "Invalid wall count");
            }
            List<TemporalWall> walls = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                UUID id = buffer.m_130259_();
                UUID caster = buffer.m_130259_();
                Vec3 center = readVector(buffer);
                Vec3 normal = readVector(buffer);
                double halfWidth = buffer.readDouble();
                double halfHeight = buffer.readDouble();
                long expiry = buffer.readLong();
                // A wall needs finite half sizes in the range above 0 up to 64, a normal whose
                // m_82556_ value is within 0.001 of 1, and a normal whose f_82480_ component is
                // within 0.001 of 0. For example, a halfWidth of 0 or of 65 throws.
                if (!Double.isFinite(halfWidth)
                        || !Double.isFinite(halfHeight)
                        || halfWidth <= 0.0D || halfHeight <= 0.0D
                        || halfWidth > 64.0D || halfHeight > 64.0D
                        || Math.abs(normal.m_82556_() - 1.0D) > 0.001D
                        || Math.abs(normal.f_82480_) > 0.001D) {
                    throw new IllegalArgumentException(
                            "Invalid temporal wall");
                }
                walls.add(new TemporalWall(id, caster, center, normal,
                        halfWidth, halfHeight, expiry));
            }
            // The decoded list is made unmodifiable before it is handed to the client code.
            return new Walls(dimension, List.copyOf(walls));
        }
    }

    private static void writeVector(
            FriendlyByteBuf buffer, Vec3 value
    ) {
        // Three raw doubles per vector; readVector reads them back in this same order.
        buffer.writeDouble(value.f_82479_);
        buffer.writeDouble(value.f_82480_);
        buffer.writeDouble(value.f_82481_);
    }

    private static Vec3 readVector(FriendlyByteBuf buffer) {
        Vec3 result = new Vec3(buffer.readDouble(),
                buffer.readDouble(), buffer.readDouble());
        // Throws when m_82556_ of the decoded vector is not finite, so the packet is rejected
        // rather than passed on.
        if (!Double.isFinite(result.m_82556_())) {
            throw new IllegalArgumentException(
                    "Invalid temporal vector");
        }
        return result;
    }

    /**
     * Registered on the default Forge bus, unlike the outer class, because player and server
     * events are posted there.
     */
    @Mod.EventBusSubscriber(modid = "irons_chronomancy")
    public static final class Tracking {
        private Tracking() {
        }

        @SubscribeEvent
        public static void start(
                PlayerEvent.StartTracking event
        ) {
            // Tracking is ignored before setup and for players with no f_8906_ to send through.
            if ( !ready
                    || !(event.getEntity() instanceof ServerPlayer player)
                    || player.f_8906_ == null) {
                return;
            }
            Entity target = event.getTarget();
            // Uses isFrozen here, whereas sync(Entity) uses hasFreezeRecord.
            State state = snapshot(target,
                    TimeStopManager.isFrozen(target),
                    target.m_20182_());
            // Only non-default state is sent; for example, an unfrozen, unlocked target with
            // factor 1.0 sends nothing, because the client is assumed to hold that default
            // already.
            if (state.frozen || state.locked
                    || state.factor != 1.0D) {
                CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        state);
            }
        }

        @SubscribeEvent
        public static void login(
                PlayerEvent.PlayerLoggedInEvent event
        ) {
            if (event.getEntity() instanceof ServerPlayer player) {
                // Forgetting the last snapshot makes syncWalls send the current list even if it
                // matches what this player had before.
                WALLS_SENT.remove(player);
                sync(player);
                syncWalls(player);
            }
        }

        @SubscribeEvent
        public static void dimension(
                PlayerEvent.PlayerChangedDimensionEvent event
        ) {
            if (event.getEntity() instanceof ServerPlayer player) {
                WALLS_SENT.remove(player);
                sync(player);
                syncWalls(player);
            }
        }

        @SubscribeEvent
        public static void respawn(
                PlayerEvent.PlayerRespawnEvent event
        ) {
            if (event.getEntity() instanceof ServerPlayer player) {
                WALLS_SENT.remove(player);
                sync(player);
                syncWalls(player);
            }
        }

        @SubscribeEvent
        public static void logout(
                PlayerEvent.PlayerLoggedOutEvent event
        ) {
            if (event.getEntity() instanceof ServerPlayer player) {
                // Drops the snapshot so a later login starts with nothing recorded.
                WALLS_SENT.remove(player);
            }
        }

        @SubscribeEvent
        public static void stopped(
                ServerStoppedEvent event
        ) {
            // Clears every remembered snapshot when the server stops.
            WALLS_SENT.clear();
        }
    }
}
