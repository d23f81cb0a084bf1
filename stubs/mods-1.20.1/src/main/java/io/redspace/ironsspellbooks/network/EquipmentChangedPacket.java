// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 EquipmentChangedPacket: tells the client its casting equipment changed.
package io.redspace.ironsspellbooks.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class EquipmentChangedPacket {
    public EquipmentChangedPacket() {
    }

    public EquipmentChangedPacket(FriendlyByteBuf buffer) {
    }

    public void toBytes(FriendlyByteBuf buffer) {
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        context.get().setPacketHandled(true);
    }
}
