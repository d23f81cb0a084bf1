// Stand-in for Minecraft 1.21.1 (NeoForge) net.minecraft.client.renderer.entity.player.PlayerRenderer: the posed player model with its skin and layers, between RenderPlayerEvent.Pre/Post.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class PlayerRenderer extends EntityRenderer<AbstractClientPlayer>
        implements RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private final PlayerModel<AbstractClientPlayer> model;
    private final List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> layers = new ArrayList<>();

    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context);
        model = new PlayerModel<>(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim);
        shadowRadius = 0.5F;
        // Armour is the only layer added here. The game's player renderer also adds held items,
        // stuck arrows, the cape, the custom head, the elytra, parrots and more.
        addLayer(new HumanoidArmorLayer<>(this, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
    }

    public final boolean addLayer(RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> layer) { return layers.add(layer); }

    @Override
    public PlayerModel<AbstractClientPlayer> getModel() { return model; }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer entity) { return entity.getSkin().texture(); }

    @Override
    public void render(AbstractClientPlayer entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // Spectators are drawn with the whole body here. The game shows only the head and hat for
        // a player in spectator mode.
        model.setAllVisible(true);
        // the skin layers in PlayerModelPart's order after the cape
        ModelPart[] overlays = {model.jacket, model.leftSleeve, model.rightSleeve, model.leftPants, model.rightPants, model.hat};
        for (int i = 0; i < 6; i++) overlays[i].visible = entity.isModelPartShown(PlayerModelPart.values()[i + 1]);
        model.crouching = entity.isCrouching();
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(entity, this, partialTick, poseStack, buffer, packedLight)).isCanceled()) return;
        // LivingEntityRenderer.render: turn to the body yaw, flip and scale into model space, pose, draw, then the layers
        poseStack.pushPose();
        float bodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot) - bodyRot;
        float headPitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        poseStack.mulPose(Axis.YP.rotationDegrees(180 - bodyRot));
        poseStack.scale(-0.9375F, -0.9375F, 0.9375F);
        poseStack.translate(0, -1.501F, 0);
        // Limb swing and its amount are fixed at 0, so arms and legs never swing while walking.
        // The game passes the entity's interpolated walk animation here.
        model.setupAnim(entity, 0, 0, entity.tickCount + partialTick, headYaw, headPitch);
        // The overlay is always NO_OVERLAY, so a hurt or dying player shows no red flash as it
        // does in the game.
        model.renderToBuffer(poseStack, buffer.getBuffer(model.renderType(getTextureLocation(entity))), packedLight, OverlayTexture.NO_OVERLAY, -1);
        for (var layer : layers) layer.render(poseStack, buffer, packedLight, entity, 0, 0, partialTick, entity.tickCount + partialTick, headYaw, headPitch);
        poseStack.popPose();
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(entity, this, partialTick, poseStack, buffer, packedLight));
    }
}
