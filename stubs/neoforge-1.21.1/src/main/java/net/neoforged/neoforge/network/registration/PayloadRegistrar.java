// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.network.registration.PayloadRegistrar: registers a mod's payload types, codecs and handlers.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /**
     * Only the clientbound play form is here; NeoForge's registrar also has serverbound,
     * bidirectional, configuration and common forms, plus optional and executesOn settings.
     */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        NetworkRegistry.registerClientbound(type, reader, handler, version);
        return this;
    }
}
