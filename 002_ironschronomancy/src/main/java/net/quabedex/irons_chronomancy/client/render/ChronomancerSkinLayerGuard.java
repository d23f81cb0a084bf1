/*
 * Hides the player model's skin overlay layers that chronomancer armor covers, for the length of
 * one render. The Pre handler checks the chest, legs and feet slots, saves the five overlay
 * visibility flags of the renderer's model into a map keyed by player, then hides the covered
 * layers. The Post handler takes that entry out and writes the saved flags back, so the change
 * never outlasts the render. Logging out empties the map.
 */
package net.quabedex.irons_chronomancy.client.render;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.quabedex.irons_chronomancy.registry.ModItems;

/**
 * Hides the skin overlay layers covered by chronomancer armor while a player
 * renders, and restores their previous visibility afterwards.
 */
@EventBusSubscriber(modid = "irons_chronomancy", value = Dist.CLIENT)
public final class ChronomancerSkinLayerGuard {
    /**
     * Weak keys let a player entity that is no longer referenced drop out of the map; an entry
     * normally lives only between one Pre and its matching Post.
     */
    private static final Map<Player, VisibilityState> STATES = new WeakHashMap<>();

    private ChronomancerSkinLayerGuard() {
    }

    @SubscribeEvent
    public static void beforePlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        boolean chest = player.getItemBySlot(EquipmentSlot.CHEST)
                .is(ModItems.CHRONOMANCER_CHESTPLATE.get());
        boolean legs = player.getItemBySlot(EquipmentSlot.LEGS)
                .is(ModItems.CHRONOMANCER_LEGGINGS.get());
        boolean boots = player.getItemBySlot(EquipmentSlot.FEET)
                .is(ModItems.CHRONOMANCER_BOOTS.get());
        // With no chronomancer piece nothing is saved, so afterPlayer finds no entry and leaves
        // the model alone.
        if (!chest && !legs && !boots) {
            return;
        }

        PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
        // The flags are saved before any are changed, so Post restores what the model showed
        // before this render.
        STATES.put(player, new VisibilityState(
                model.jacket.visible, model.leftSleeve.visible, model.rightSleeve.visible,
                model.leftPants.visible, model.rightPants.visible));
        if (chest) {
            model.jacket.visible = false;
            model.leftSleeve.visible = false;
            model.rightSleeve.visible = false;
        }
        // Boots alone also hide both pants layers: boots only leaves jacket and sleeves shown but
        // hides the pants.
        if (legs || boots) {
            model.leftPants.visible = false;
            model.rightPants.visible = false;
        }
    }

    @SubscribeEvent
    public static void afterPlayer(RenderPlayerEvent.Post event) {
        // Removing the entry means each snapshot is restored at most once.
        VisibilityState state = STATES.remove(event.getEntity());
        if (state == null) {
            return;
        }

        PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
        model.jacket.visible = state.jacket();
        model.leftSleeve.visible = state.leftSleeve();
        model.rightSleeve.visible = state.rightSleeve();
        model.leftPants.visible = state.leftPants();
        model.rightPants.visible = state.rightPants();
    }

    @SubscribeEvent
    public static void disconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        // Drops snapshots whose Post never arrived.
        STATES.clear();
    }

    private record VisibilityState(boolean jacket, boolean leftSleeve, boolean rightSleeve,
            boolean leftPants, boolean rightPants) {
    }
}
