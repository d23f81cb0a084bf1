/*
 * Renders a cloth cape behind players whose chest slot holds a Chronomancer armor item.
 * createBodyLayer defines the mesh, which must be registered under MODEL_LAYER before the
 * constructor bakes it. On each frame, render advances the player's attached cape physics once per
 * game tick and interpolates the cloak's lag behind the player. It turns that lag into pitch, roll
 * and yaw angles in the body's frame, then draws the baked part.
 */
package net.quabedex.irons_chronomancy.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.redspace.ironsspellbooks.item.armor.IArmorCapeProvider;
import io.redspace.ironsspellbooks.registries.DataAttachmentRegistry;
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
 * The cloth follows the player's movement through Iron's cape data with
 * clamped drape angles, and stays hidden when the player has an elytra,
 * a vanilla cape or the Angel Wings effect.
 */
public final class ChronomancerCapeLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * The constructor bakes this key, so createBodyLayer's definition must be registered under it
     * or bakeLayer finds nothing.
     */
    public static final ModelLayerLocation MODEL_LAYER = new ModelLayerLocation(
            IronsChronomancy.id("chronomancer_cape"), "main");
    private static final ResourceLocation TEXTURE = IronsChronomancy.id(
            "textures/models/armor/chronomancer_cape.png");
    private static final float CROUCH_ROOT_LIFT_PIXELS = 1.6f;

    /**
     * Baked "cape" child. Its y and z offsets are rewritten on every render, so a crouch offset
     * never carries into the next frame.
     */
    private final ModelPart cape;

    public ChronomancerCapeLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
            EntityModelSet modelSet) {
        super(parent);
        cape = modelSet.bakeLayer(MODEL_LAYER).getChild("cape");
    }

    /**
     * A single 10x16x1 box hangs down from a pivot at its top edge and spans x from -5 to 5. Its
     * UVs are scaled 1.0 across and 0.5 down on a 64x64 texture.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("cape", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0f, 0.0f, -1.0f, 10.0f, 16.0f, 1.0f, CubeDeformation.NONE, 1.0f, 0.5f),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick,
            float ageInTicks, float netHeadYaw, float headPitch) {
        if (!shouldRender(player)) return;

        IArmorCapeProvider.CapeData capeData = player.getData(DataAttachmentRegistry.CAPE_DATA);
        // The cape data belongs to the player, and render can run several times per tick. Checking
        // lastTick keeps moveCloak to one step per game tick.
        if (capeData.lastTick != player.tickCount) {
            capeData.moveCloak(player);
            capeData.lastTick = player.tickCount;
        }

        poseStack.pushPose();
        // This moves the cape 0.125 blocks, or two pixels, back so it sits behind the torso.
        poseStack.translate(0.0f, 0.0f, 0.125f);
        // Both the cloak point and the player are interpolated by partialTick, so the offset
        // changes smoothly between ticks.
        double cloakX = Mth.lerp(partialTick, capeData.xCloakO, capeData.xCloak)
                - Mth.lerp(partialTick, player.xo, player.getX());
        double cloakY = Mth.lerp(partialTick, capeData.yCloakO, capeData.yCloak)
                - Mth.lerp(partialTick, player.yo, player.getY());
        double cloakZ = Mth.lerp(partialTick, capeData.zCloakO, capeData.zCloak)
                - Mth.lerp(partialTick, player.zo, player.getZ());
        float bodyYaw = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
        // The sine and negated cosine of the body yaw project the world offset onto the body's
        // backward and sideways axes. At yaw 0 they are 0 and -1, so a cloak trailing 0.3 blocks
        // at -Z gives backwardSwing 30.
        double yawSin = Mth.sin(bodyYaw * ((float) Math.PI / 180.0f));
        double yawCos = -Mth.cos(bodyYaw * ((float) Math.PI / 180.0f));

        // Clamping keeps the cape out of the body. Backward stays within 0 to 150, side within ±20
        // and vertical within -6 to 32, measured in degrees.
        float verticalSwing = Mth.clamp((float) cloakY * 10.0f, -6.0f, 32.0f);
        float backwardSwing = Mth.clamp((float) (cloakX * yawSin + cloakZ * yawCos) * 100.0f, 0.0f, 150.0f);
        float sideSwing = Mth.clamp((float) (cloakX * yawCos - cloakZ * yawSin) * 100.0f, -20.0f, 20.0f);
        if (backwardSwing < 0.0f) backwardSwing = 0.0f;

        float bob = Mth.lerp(partialTick, capeData.oBob, capeData.bob);
        // The cape flaps with each step, following sin(walkDist*6) scaled by 32 times bob. With
        // bob at 0 it does not flap.
        verticalSwing += Mth.sin(Mth.lerp(partialTick, player.walkDistO, player.walkDist) * 6.0f) * 32.0f * bob;
        // Crouching tilts the cape 25 degrees further and pushes its pivot 1.4 pixels back to
        // clear the leaning torso.
        if (player.isCrouching()) {
            verticalSwing += 25.0f;
            cape.z = 1.4f;
            cape.y = 0.0f;
        } else {
            cape.z = 0.0f;
            cape.y = 0.0f;
        }

        ModelPart body = getParentModel().body;
        if (player.isCrouching()) poseStack.translate(0.0f, -0.1f, 0.0f);
        // The body's pose is applied first, so the swing angles below are relative to the torso.
        body.translateAndRotate(poseStack);
        // Pitch is 6 plus half the backward swing plus the vertical swing. Then a roll and a
        // 180-degree yaw turn the box's face outward.
        poseStack.mulPose(Axis.XP.rotationDegrees(6.0f + backwardSwing / 2.0f + verticalSwing));
        poseStack.mulPose(Axis.ZP.rotationDegrees(sideSwing / 2.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - sideSwing / 2.0f));

        // The no-cull cutout render type keeps both faces of the thin box visible.
        cape.render(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)),
                packedLight, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    /**
     * The cape is also hidden when the player's skin has its own cape texture.
     */
    private boolean shouldRender(AbstractClientPlayer player) {
        return player.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof ChronomancerArmorItem
                && !player.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA)
                && player.getSkin().capeTexture() == null
                && !player.hasEffect(MobEffectRegistry.ANGEL_WINGS);
    }
}
