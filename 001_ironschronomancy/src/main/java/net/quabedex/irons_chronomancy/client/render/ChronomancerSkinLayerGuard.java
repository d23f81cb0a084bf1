/*
 * Each time a player is rendered, checks whether the chest, legs or feet slot holds the matching
 * chronomancer piece. If any does, the pre-render handler stores the five outer-layer visibility
 * flags in a weak map keyed by player, then switches off the covered ones. The post-render handler
 * takes that entry out and writes the flags back. The two handlers must run as a pair on the same
 * renderer's model. Logging out empties the map.
 */
package net.quabedex.irons_chronomancy.client.render;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quabedex.irons_chronomancy.registry.ModItems;

/**
 * Hides the outer skin layer parts covered by chronomancer armor while the player
 * renders, restoring them afterwards.
 */
@Mod.EventBusSubscriber(modid = "irons_chronomancy", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ChronomancerSkinLayerGuard {
    /**
     * Keys are weak, so entries for players no longer referenced elsewhere can drop out. An entry
     * normally lives only between a Pre that hid parts and its matching Post.
     */
    private static final Map<Player, VisibilityState> STATES = new WeakHashMap<>();

    private ChronomancerSkinLayerGuard() {
    }

    @SubscribeEvent
    public static void beforePlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        boolean coveredTorso = player.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.CHRONOMANCER_CHESTPLATE.get());
        boolean coveredLegs = player.m_6844_(EquipmentSlot.LEGS).m_150930_(ModItems.CHRONOMANCER_LEGGINGS.get());
        boolean coveredFeet = player.m_6844_(EquipmentSlot.FEET).m_150930_(ModItems.CHRONOMANCER_BOOTS.get());
        // With no chronomancer piece worn, nothing is stored, so afterPlayer finds null and leaves
        // the model untouched.
        if (!coveredTorso && !coveredLegs && !coveredFeet) {
            return;
        }

        PlayerModel<AbstractClientPlayer> model = event.getRenderer().m_7200_();
        // The flags are captured before any change because the renderer's model is shared, and
        // other players drawn later must see the original values.
        STATES.put(player, new VisibilityState(model.f_103378_.f_104207_, model.f_103374_.f_104207_, model.f_103375_.f_104207_,
                model.f_103376_.f_104207_, model.f_103377_.f_104207_));
        if (coveredTorso) {
            model.f_103378_.f_104207_ = false;
            model.f_103374_.f_104207_ = false;
            model.f_103375_.f_104207_ = false;
        }
        // Leggings or boots each hide both pants layers. For example, boots alone hide both pants
        // parts but leave the jacket and sleeves as they were.
        if (coveredLegs || coveredFeet) {
            model.f_103376_.f_104207_ = false;
            model.f_103377_.f_104207_ = false;
        }
    }

    @SubscribeEvent
    public static void afterPlayer(RenderPlayerEvent.Post event) {
        // remove, not get, so each stored state is restored once and the map does not keep it
        // after the frame.
        VisibilityState state = STATES.remove(event.getEntity());
        if (state == null) {
            return;
        }
        PlayerModel<AbstractClientPlayer> model = event.getRenderer().m_7200_();
        model.f_103378_.f_104207_ = state.jacket;
        model.f_103374_.f_104207_ = state.leftSleeve;
        model.f_103375_.f_104207_ = state.rightSleeve;
        model.f_103376_.f_104207_ = state.leftPants;
        model.f_103377_.f_104207_ = state.rightPants;
    }

    @SubscribeEvent
    public static void disconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        STATES.clear();
    }

    private record VisibilityState(boolean jacket, boolean leftSleeve, boolean rightSleeve, boolean leftPants, boolean rightPants) {
    }
}
