/*
 * Hooks the mod's client-only visuals into NeoForge's mod-bus startup events. It loads the
 * particle shader and the glyph sprite provider, the afterimage entity renderer, and the cape
 * model layer, which it also attaches to each player skin renderer. It registers one
 * client-extension object for the four armor items and a Curios renderer for the grimoire. Each
 * handler is a static method the bus calls once per matching event. Shader loading is delegated to
 * TemporalParticleRenderType, which keeps the loaded shader for particle rendering.
 */
package net.quabedex.irons_chronomancy.client;

import java.io.IOException;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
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

/**
 * Subscribed on the mod bus and only for the client distribution, so none of these renderer
 * classes are touched on a dedicated server.
 */
@EventBusSubscriber(modid = IronsChronomancy.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    private ClientModEvents() {}

    @SubscribeEvent
    public static void registerTemporalShaders(RegisterShadersEvent event) throws IOException {
        TemporalParticleRenderType.registerShaders(event);
    }

    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        // The provider constructor receives the sprite set registered for this particle type and
        // builds glyph particles from it.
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
        // Skin models are the player body variants, such as wide and slim arms, and each has its
        // own renderer that needs the cape layer.
        for (PlayerSkin.Model skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            // A skin with no renderer is skipped rather than failing the whole event.
            if (renderer != null) {
                renderer.addLayer(new ChronomancerCapeLayer(renderer, event.getEntityModels()));
            }
        }
    }

    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // A single extensions object is shared by all four armor pieces.
        event.registerItem(
                ChronomancerArmorClient.extensions(),
                ModItems.CHRONOMANCER_HELMET.get(),
                ModItems.CHRONOMANCER_CHESTPLATE.get(),
                ModItems.CHRONOMANCER_LEGGINGS.get(),
                ModItems.CHRONOMANCER_BOOTS.get()
        );
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // Client setup can run off the main thread, so enqueueWork defers the Curios registration
        // to the main thread.
        event.enqueueWork(() -> CuriosRendererRegistry.register(ModItems.GRIMOIRE_OF_AGES.get(), GrimoireBeltRenderer::new));
    }
}
