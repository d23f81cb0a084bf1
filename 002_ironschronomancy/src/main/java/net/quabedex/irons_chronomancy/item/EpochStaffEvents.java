/*
 * Cancels a player's running spell cast when an Epoch Staff is equipped or unequipped.
 */
package net.quabedex.irons_chronomancy.item;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.network.EquipmentChangedPacket;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "irons_chronomancy")
public final class EpochStaffEvents {
    private EpochStaffEvents() {}

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        // Only server players are handled, so other living entities and client-side events are
        // ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Either side of the swap may hold the staff, which covers both equipping and unequipping
        // it.
        if (!(event.getFrom().getItem() instanceof EpochStaffItem)
                && !(event.getTo().getItem() instanceof EpochStaffItem)) {
            return;
        }
        // If no cast is running, there is nothing to cancel and no packet is sent.
        if (!MagicData.getPlayerMagicData(player).isCasting()) return;

        // Swapping an Epoch Staff in or out cancels the running cast and notifies the client.
        Utils.serverSideCancelCast(player);
        PacketDistributor.sendToPlayer(player, new EquipmentChangedPacket());
    }
}
