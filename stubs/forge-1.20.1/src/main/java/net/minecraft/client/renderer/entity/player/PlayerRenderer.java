// Stand-in for Minecraft 1.20.1 (Forge) net.minecraft.client.renderer.entity.player.PlayerRenderer (SRG names): the posed player model with its skin and layers, between RenderPlayerEvent.Pre/Post.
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
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

public class PlayerRenderer extends EntityRenderer<AbstractClientPlayer>
        implements RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private final PlayerModel<AbstractClientPlayer> model;
    private final List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> layers = new ArrayList<>();

    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context);
        model = new PlayerModel<>(context.m_174023_(slim ? ModelLayers.f_171166_ : ModelLayers.f_171162_), slim);
        f_114477_ = 0.5F;
        // Only the armour layer is added here; Minecraft's player renderer also adds held items,
        // arrows, ears, cape, custom head, elytra, parrots, spin attack and bee stingers.
        m_115326_(new HumanoidArmorLayer<>(this, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_))));
    }

    public final boolean m_115326_(RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> layer) { return layers.add(layer); }

    @Override
    public PlayerModel<AbstractClientPlayer> m_7200_() { return model; }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer entity) { return entity.m_108560_(); }

    @Override
    public void m_7392_(AbstractClientPlayer entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        model.m_8009_(true);
        // the skin layers in PlayerModelPart's order after the cape
        ModelPart[] overlays = {model.f_103378_, model.f_103374_, model.f_103375_, model.f_103376_, model.f_103377_, model.f_102809_};
        for (int i = 0; i < 6; i++) overlays[i].f_104207_ = entity.m_36170_(PlayerModelPart.values()[i + 1]);
        model.f_102817_ = entity.m_6047_();
        // Only RenderPlayerEvent is posted here; Forge's living-entity render also posts
        // RenderLivingEvent.Pre and Post around the model.
        if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(entity, this, partialTick, poseStack, buffer, packedLight))) return;
        // LivingEntityRenderer.render: turn to the body yaw, flip and scale into model space, pose, draw, then the layers
        poseStack.m_85836_();
        float bodyRot = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        float headYaw = Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_) - bodyRot;
        float headPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180 - bodyRot));
        poseStack.m_85841_(-0.9375F, -0.9375F, 0.9375F);
        poseStack.m_252880_(0, -1.501F, 0);
        // Limb swing and its amount are always 0 here, so arms and legs never walk, unlike
        // Minecraft, which takes both from the entity's walk animation.
        model.m_6973_(entity, 0, 0, entity.f_19797_ + partialTick, headYaw, headPitch);
        model.m_7695_(poseStack, buffer.m_6299_(model.m_103119_(m_5478_(entity))), packedLight, OverlayTexture.f_118083_, 1, 1, 1, 1);
        for (var layer : layers) layer.m_6494_(poseStack, buffer, packedLight, entity, 0, 0, partialTick, entity.f_19797_ + partialTick, headYaw, headPitch);
        poseStack.m_85849_();
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(entity, this, partialTick, poseStack, buffer, packedLight));
    }
}
