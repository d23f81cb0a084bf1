// Stand-in for Iron's Spells 'n Spellbooks EquipmentChangedPacket: tells the client its casting equipment changed.
package io.redspace.ironsspellbooks.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class EquipmentChangedPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<EquipmentChangedPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "equipment_changed"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EquipmentChangedPacket> STREAM_CODEC =
            StreamCodec.of((buffer, packet) -> {}, buffer -> new EquipmentChangedPacket());

    @Override
    public Type<EquipmentChangedPacket> type() {
        return TYPE;
    }
}
