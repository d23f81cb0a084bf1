/*
 * Client-only subscriber on the mod event bus, picked up through its annotation. Each static
 * handler wires one piece of client content into its matching registration event: the luminous
 * particle shader (delegated to TemporalParticleRenderType), the temporal glyph particle provider,
 * the afterimage entity renderer, the cape layer's model definition and its attachment to player
 * renderers, and the Curios belt renderer for the grimoire. The handlers only pass registry
 * objects and factory constructors; the factories run later, when the game asks for them.
 */
package net.quabedex.irons_chronomancy.client;

import java.io.IOException;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.quabedex.irons_chronomancy.IronsChronomancy;
import net.quabedex.irons_chronomancy.client.particle.TemporalGlyphParticle;
import net.quabedex.irons_chronomancy.client.particle.TemporalParticleRenderType;
import net.quabedex.irons_chronomancy.client.render.ChronoAfterimageRenderer;
import net.quabedex.irons_chronomancy.client.render.ChronomancerCapeLayer;
import net.quabedex.irons_chronomancy.client.render.GrimoireBeltRenderer;
import net.quabedex.irons_chronomancy.registry.ModEntities;
import net.quabedex.irons_chronomancy.registry.ModItems;
import net.quabedex.irons_chronomancy.registry.ModParticles;

import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

@Mod.EventBusSubscriber(modid = IronsChronomancy.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    private ClientModEvents() {}

    @SubscribeEvent
    public static void registerTemporalShaders(RegisterShadersEvent event) throws IOException {
        TemporalParticleRenderType.registerShaders(event);
    }

    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.TEMPORAL_GLYPH.get(), TemporalGlyphParticle.Provider::new);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.CHRONO_AFTERIMAGE.get(), ChronoAfterimageRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ChronomancerCapeLayer.MODEL_LAYER, ChronomancerCapeLayer::createBodyLayer);
    }

    @SubscribeEvent
    public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
        // Each skin name gets its own cape layer instance tied to that renderer, built from the
        // event's entity models. Names for which getSkin returns null are skipped.
        for (String skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            if (renderer != null) {
                renderer.m_115326_(new ChronomancerCapeLayer(renderer, event.getEntityModels()));
            }
        }
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the Curios registration to the main thread, because
        // FMLClientSetupEvent handlers run in parallel across mods.
        event.enqueueWork(() -> CuriosRendererRegistry.register(ModItems.GRIMOIRE_OF_AGES.get(), GrimoireBeltRenderer::new));
    }
}
