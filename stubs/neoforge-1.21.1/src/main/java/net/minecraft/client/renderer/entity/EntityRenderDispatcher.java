// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.entity.EntityRenderDispatcher: on reload builds the mods' renderers and the two player renderers (then AddLayers); renders an entity at its camera-relative spot.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public class EntityRenderDispatcher {
    private final EntityModelSet entityModels;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<PlayerSkin.Model, PlayerRenderer> playerRenderers = new HashMap<>();

    public EntityRenderDispatcher(EntityModelSet entityModels) { this.entityModels = entityModels; }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) (entity instanceof AbstractClientPlayer player
                ? playerRenderers.get(player.getSkin().model()) : renderers.get(entity.getType()));
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        // Nothing else is drawn around this call: Minecraft's dispatcher also applies the
        // renderer's offset and draws fire, shadow and hitboxes.
        renderer.render(entity, rotationYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.popPose();
    }

    public void onResourceManagerReload() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(entityModels);
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
        ModLoader.postEvent(new EntityRenderersEvent.RegisterRenderers(providers));
        // Only types registered through the event get a renderer, where Minecraft also builds one
        // for every vanilla entity type.
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        ModLoader.postEvent(new EntityRenderersEvent.AddLayers(playerRenderers, entityModels));
    }
}
