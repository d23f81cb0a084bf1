// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 setup.PacketDistributor: Iron's own network channel and its packet sending.
package io.redspace.ironsspellbooks.setup;

import io.redspace.ironsspellbooks.network.EquipmentChangedPacket;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class PacketDistributor {
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("irons_spellbooks", "main"), () -> "1", "1"::equals, "1"::equals);

    public static void register() {
        CHANNEL.registerMessage(0, EquipmentChangedPacket.class, EquipmentChangedPacket::toBytes, EquipmentChangedPacket::new,
                EquipmentChangedPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void sendToPlayer(ServerPlayer player, Object packet) {
        CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player), packet);
    }
}
