// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.network.registration.NetworkRegistry: the registered payload types with their codecs and handlers.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> CLIENTBOUND = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void registerClientbound(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
        // A second registration with the same id replaces the first here, while NeoForge rejects
        // duplicate payload ids.
        CLIENTBOUND.put(type.id(), new Registration<>(codec, handler, version));
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> Registration<T> clientbound(CustomPacketPayload.Type<T> type) {
        return (Registration<T>) CLIENTBOUND.get(type.id());
    }

    public static java.util.Set<ResourceLocation> payloadTypes() {
        return CLIENTBOUND.keySet();
    }

    public record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, String version) {
    }
}
