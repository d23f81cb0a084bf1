// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.entity.EntityRenderDispatcher (SRG names): on reload builds the mods' renderers and the "default"/"slim" player renderers (then AddLayers); renders an entity at its camera-relative spot.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;

import standin.forge.ForgeClient;

public class EntityRenderDispatcher {
    private final EntityModelSet entityModels;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<String, PlayerRenderer> playerRenderers = new HashMap<>();
    public EntityRenderDispatcher(EntityModelSet entityModels) { this.entityModels = entityModels; }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        return (EntityRenderer<? super T>) (entity instanceof AbstractClientPlayer player
                ? playerRenderers.getOrDefault(player.m_108564_(), playerRenderers.get("default")) : renderers.get(entity.m_6095_()));
    }

    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float rotationYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        // Only translates and draws here; Minecraft's dispatcher also adds the renderer's render
        // offset and draws fire, the shadow and the debug hitbox.
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        renderer.m_7392_(entity, rotationYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }

    public void m_6213_() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(entityModels);
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
        ForgeClient.postToMods(new EntityRenderersEvent.RegisterRenderers(providers));
        // Only the mods' providers get renderers here; Minecraft also builds renderers for its own
        // entity types.
        providers.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
        playerRenderers.put("default", new PlayerRenderer(context, false));
        playerRenderers.put("slim", new PlayerRenderer(context, true));
        ForgeClient.postToMods(new EntityRenderersEvent.AddLayers(playerRenderers, entityModels));
    }
}
