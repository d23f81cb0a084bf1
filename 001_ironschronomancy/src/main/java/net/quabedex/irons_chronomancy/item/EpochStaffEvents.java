/*
 * Cancels an in-progress spell cast on the server when a server player's equipment change moves an
 * epoch staff into or out of a slot. It then sends that player an equipment-changed packet.
 */
package net.quabedex.irons_chronomancy.item;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.network.EquipmentChangedPacket;
import io.redspace.ironsspellbooks.setup.PacketDistributor;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "irons_chronomancy")
public final class EpochStaffEvents {
    private EpochStaffEvents() {
    }

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Either side counts, so both equipping and removing the staff interrupt a cast, while
        // changes involving neither are ignored.
        if (!(event.getFrom().m_41720_() instanceof EpochStaffItem) && !(event.getTo().m_41720_() instanceof EpochStaffItem)) {
            return;
        }
        if (MagicData.getPlayerMagicData(player).isCasting()) {
            Utils.serverSideCancelCast(player);
            PacketDistributor.sendToPlayer(player, new EquipmentChangedPacket());
        }
    }
}
