// Stand-in for Forge 1.20.1 net.minecraftforge.network.simple.SimpleChannel: a mod's message channel; a sent message is
// encoded, decoded and handed to its handler on the in-process receiving side (a client for PLAY_TO_CLIENT), and recorded
// per recipient.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();
    private final List<Sent> sent = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> networkDirection) {
        // The networkDirection argument is ignored here, while Forge uses it to check the
        // direction a message arrives in.
        if (messages.putIfAbsent(messageType, new Message<>(index, encoder, decoder, messageConsumer)) != null) {
            throw new IllegalArgumentException("Duplicate message type " + messageType.getName() + " on " + name);
        }
    }

    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        @SuppressWarnings("unchecked")
        Message<MSG> registration = (Message<MSG>) messages.get(message.getClass());
        if (registration == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        for (ServerPlayer player : target.players()) {
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
            buffer.writeByte(registration.index);
            registration.encoder.accept(message, buffer);
            buffer.readUnsignedByte();
            MSG received = registration.decoder.apply(buffer);
            sent.add(new Sent(player, received));
            // Forge's context for a message arriving on the server names the player who sent it.
            // This stub always passes a null sender, whatever the direction.
            NetworkEvent.Context context = new NetworkEvent.Context(target.direction(), null);
            // a message to the client is handled on the receiving client, whose physical side is the client
            Dist side = FMLEnvironment.dist;
            FMLEnvironment.dist = target.direction() == NetworkDirection.PLAY_TO_CLIENT ? Dist.CLIENT : side;
            try {
                registration.consumer.accept(received, () -> context);
            } finally {
                FMLEnvironment.dist = side;
            }
        }
    }

    public Set<Class<?>> messageTypes() {
        return messages.keySet();
    }

    public List<Sent> getSent() {
        return sent;
    }

    public record Sent(ServerPlayer player, Object message) {
    }

    private record Message<MSG>(int index, BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
            BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer) {
    }
}
