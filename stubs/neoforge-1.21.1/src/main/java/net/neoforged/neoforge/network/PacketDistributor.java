// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.network.PacketDistributor: sends payloads through their codec to the player's connection (which records them) and the in-process client handler.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload other : payloads) {
            send(player, other);
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity.level() instanceof ServerLevel level) {
            // Every player in the level gets the payloads here, not only the players tracking the
            // entity and the entity itself.
            for (ServerPlayer player : level.players()) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    private static <T extends CustomPacketPayload> void send(ServerPlayer player, T payload) {
        @SuppressWarnings("unchecked")
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        NetworkRegistry.Registration<T> registration = NetworkRegistry.clientbound(type);
        if (registration == null) {
            throw new UnsupportedOperationException("Payload " + type.id() + " may not be sent to the client!");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        registration.codec().encode(buffer, payload);
        T received = registration.codec().decode(buffer);
        player.connection.send(received);
        // The client handler runs at once on this thread here, and its enqueued work runs
        // immediately.
        registration.handler().handle(received, task -> {
            task.run();
            return CompletableFuture.completedFuture(null);
        });
    }
}
