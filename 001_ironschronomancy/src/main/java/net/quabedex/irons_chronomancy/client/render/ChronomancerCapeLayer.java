/*
 * Draws a cape on players whose chest slot holds Chronomancer armour, attached to the player
 * model's body part. Each frame the render method checks shouldRender, then measures how far the
 * player's lagging cloak position sits from the player's own interpolated position. It projects
 * that gap onto the body's facing and side directions and turns the result into three clamped tilt
 * angles. Walking bob and sneaking add to the tilt before the single baked cape part is drawn. The
 * offsets of the cape part are set on every call, because the one part is shared by every player
 * this layer draws.
 */
package net.quabedex.irons_chronomancy.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.redspace.ironsspellbooks.registries.MobEffectRegistry;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;
import net.quabedex.irons_chronomancy.IronsChronomancy;
import net.quabedex.irons_chronomancy.item.ChronomancerArmorItem;

/**
 * Draws the Chronomancer cape on players wearing a Chronomancer chestpiece.
 * The cloth follows the player's movement through the player's cloak data
 * with clamped drape angles, and stays hidden when the player has an elytra,
 * a vanilla cape or the Angel Wings effect.
 */
public final class ChronomancerCapeLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public static final ModelLayerLocation MODEL_LAYER = new ModelLayerLocation(
            IronsChronomancy.id("chronomancer_cape"), "main");
    private static final ResourceLocation TEXTURE = IronsChronomancy.id(
            "textures/models/armor/chronomancer_cape.png");
    private static final float CROUCH_ROOT_LIFT_PIXELS = 1.6f;

    private final ModelPart cape;

    public ChronomancerCapeLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
            EntityModelSet modelSet) {
        super(parent);
        // Bakes the layer registered under MODEL_LAYER and takes its child named "cape", which
        // must match the name given in createBodyLayer.
        cape = modelSet.m_171103_(MODEL_LAYER).m_171324_("cape");
    }

    /**
     * One box 10 wide, 16 tall and 1 deep, spanning x -5..5 and y 0..16, with texture origin 0,0
     * on a 64x64 sheet; the two trailing numbers scale the box's texture mapping on each axis.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("cape", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171495_(-5.0f, 0.0f, -1.0f, 10.0f, 16.0f, 1.0f, CubeDeformation.f_171458_, 1.0f, 0.5f),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick,
            float ageInTicks, float netHeadYaw, float headPitch) {
        if (!shouldRender(player)) return;

        // 1.20.1 keeps the cloth's lagging position and bob on the player itself (moved by the player's tick)
        poseStack.m_85836_();
        // A fixed 0.125 offset, two model pixels, applied before the body transform.
        poseStack.m_252880_(0.0f, 0.0f, 0.125f);
        // Each cloak component is the interpolated cloak coordinate minus the interpolated entity
        // coordinate, so a cloak trailing 0.3 blocks behind gives an offset of 0.3 in that
        // direction.
        double cloakX = Mth.m_14139_(partialTick, player.f_36102_, player.f_36105_)
                - Mth.m_14139_(partialTick, player.f_19854_, player.m_20185_());
        double cloakY = Mth.m_14139_(partialTick, player.f_36103_, player.f_36106_)
                - Mth.m_14139_(partialTick, player.f_19855_, player.m_20186_());
        double cloakZ = Mth.m_14139_(partialTick, player.f_36104_, player.f_36075_)
                - Mth.m_14139_(partialTick, player.f_19856_, player.m_20189_());
        // The interpolated body yaw gives the sine and negated cosine used to split the cloak
        // offset into a backward part and a sideways part relative to where the body faces.
        float bodyYaw = Mth.m_14189_(partialTick, player.f_20884_, player.f_20883_);
        double yawSin = Mth.m_14031_(bodyYaw * ((float) Math.PI / 180.0f));
        double yawCos = -Mth.m_14089_(bodyYaw * ((float) Math.PI / 180.0f));

        // Vertical offset times 10, clamped to -6..32 degrees; the backward part times 100,
        // clamped to 0..150; the side part times 100, clamped to -20..20. For example, a 0.3 block
        // backward lag gives 30.
        float verticalSwing = Mth.m_14036_((float) cloakY * 10.0f, -6.0f, 32.0f);
        float backwardSwing = Mth.m_14036_((float) (cloakX * yawSin + cloakZ * yawCos) * 100.0f, 0.0f, 150.0f);
        float sideSwing = Mth.m_14036_((float) (cloakX * yawCos - cloakZ * yawSin) * 100.0f, -20.0f, 20.0f);
        if (backwardSwing < 0.0f) backwardSwing = 0.0f;

        float bob = Mth.m_14179_(partialTick, player.f_36099_, player.f_36100_);
        // Sway from a sine of an interpolated distance value times 6, scaled by 32 and the
        // interpolated bob, so the sway vanishes when bob is 0; with bob 0.1 and a sine of 1 it
        // adds 3.2 degrees.
        verticalSwing += Mth.m_14031_(Mth.m_14179_(partialTick, player.f_19867_, player.f_19787_) * 6.0f) * 32.0f * bob;
        // Sneaking adds 25 degrees of tilt and sets the part's offset to 1.4; both offsets go back
        // to zero otherwise, so a sneaking player's offset never carries over to the next player
        // drawn.
        if (player.m_6047_()) {
            verticalSwing += 25.0f;
            cape.f_104202_ = 1.4f;
            cape.f_104201_ = 0.0f;
        } else {
            cape.f_104202_ = 0.0f;
            cape.f_104201_ = 0.0f;
        }

        ModelPart body = m_117386_().f_102810_;
        // The -0.1 shift on y while sneaking comes before the body transform, so it is applied in
        // the player's space and not the body part's.
        if (player.m_6047_()) poseStack.m_252880_(0.0f, -0.1f, 0.0f);
        // Applying the body part's own transform makes the cape follow the body's current pose.
        body.m_104299_(poseStack);
        // Tilt about X is 6 plus half the backward swing plus the vertical swing; with a 30 degree
        // backward swing and no vertical swing that is 21 degrees.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(6.0f + backwardSwing / 2.0f + verticalSwing));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(sideSwing / 2.0f));
        // The 180 degree turn about Y minus half the side swing, together with half the side swing
        // as roll, makes sideways motion both twist and lean the cloth.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - sideSwing / 2.0f));

        cape.m_104301_(poseStack, buffer.m_6299_(RenderType.m_110458_(TEXTURE)),
                packedLight, OverlayTexture.f_118083_);
        // Pops the pose pushed after the shouldRender check, keeping the stack balanced for later
        // layers.
        poseStack.m_85849_();
    }

    private boolean shouldRender(AbstractClientPlayer player) {
        // Renders only when the chest item is Chronomancer armour and is not the elytra item, the
        // player has no cloak texture of its own, and the Angel Wings effect is absent.
        return player.m_6844_(EquipmentSlot.CHEST).m_41720_() instanceof ChronomancerArmorItem
                && !player.m_6844_(EquipmentSlot.CHEST).m_150930_(Items.f_42741_)
                && player.m_108561_() == null
                && !player.m_21023_(MobEffectRegistry.ANGEL_WINGS.get());
    }
}
