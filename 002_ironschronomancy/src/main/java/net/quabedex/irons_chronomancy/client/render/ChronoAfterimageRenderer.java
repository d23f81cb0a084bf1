/*
 * Draws an afterimage entity as a translucent, full-bright player figure built from the snapshot
 * data the entity carries: skin, head angles, crouch pose, visible clothing layers and held items.
 * render picks a skin and the matching shared model, and prepareModel poses that model. It then
 * derives one fade factor from the entity's age and visual lifetime. That factor scales four
 * passes: an offset skin echo, a body in the echo texture, a faint tinted skin layer, and held
 * items drawn through a buffer wrapper that recolours their vertices. Both models belong to the
 * renderer and are reused for every afterimage, so each frame resets their pose and visibility
 * before drawing.
 */
package net.quabedex.irons_chronomancy.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.quabedex.irons_chronomancy.IronsChronomancy;
import net.quabedex.irons_chronomancy.entity.ChronoAfterimageEntity;

/**
 * Presents the captured player silhouette as a translucent afterimage.
 * It fades in on arrival and dims as its visual lifetime runs out.
 */
public final class ChronoAfterimageRenderer extends EntityRenderer<ChronoAfterimageEntity> {
    /**
     * Peak opacity of the spectral body and of held items, before the lifetime fade is applied.
     */
    private static final float BODY_ALPHA = 0.66f;
    /**
     * Length of the fade-in and fade-out ramps, counted in ticks from spawn and back from the
     * visual lifetime.
     */
    private static final float ARRIVAL_TICKS = 4.0f;
    private static final float DEPARTURE_TICKS = 5.0f;
    /**
     * Tint shared by the faint skin pass and by GhostItemConsumer, which scales item vertex
     * colours by these factors.
     */
    private static final float TINT_RED = 0.62f;
    private static final float TINT_GREEN = 0.94f;
    private static final float TINT_BLUE = 1.00f;
    private static final ResourceLocation ECHO_TEXTURE = IronsChronomancy.id(
            "textures/particle/temporal_echo.png");

    /**
     * Every afterimage renders through one of these two instances, so any state set for one entity
     * stays on the model until prepareModel overwrites it.
     */
    private final PlayerModel<LivingEntity> wideModel;
    private final PlayerModel<LivingEntity> slimModel;

    public ChronoAfterimageRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.wideModel = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false);
        this.slimModel = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        // Afterimages cast no ground shadow.
        this.shadowRadius = 0.0f;
    }

    @Override
    public void render(ChronoAfterimageEntity entity, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        SkinData skin = skin(entity);
        PlayerModel<LivingEntity> model = skin.slim ? slimModel : wideModel;
        prepareModel(model, entity);

        // Adding partialTick lets the fades advance smoothly between ticks rather than in
        // whole-tick steps.
        float age = entity.tickCount + partialTick;
        // Example: at age 2, 2/4 = 0.5 and smooth(0.5) = 0.5; from age 4 onward arrival stays at
        // 1.
        float arrival = smooth(age / ARRIVAL_TICKS);
        // Example: with a lifetime of 40 at age 37.5, (40 - 37.5)/5 = 0.5 gives 0.5; once age
        // reaches the lifetime the value clamps to 0.
        float departure = smooth((entity.getVisualLifetimeTicks() - age) / DEPARTURE_TICKS);
        // Neither factor reaches zero, so lifeAlpha stays between 0.36 * 0.20 = 0.072 and 1.0. A
        // fully arrived image at the end of its lifetime sits at 0.2.
        float lifeAlpha = (0.36f + 0.64f * arrival) * (0.20f + 0.80f * departure);
        float bodyAlpha = BODY_ALPHA * lifeAlpha;
        // Masking the id to 0..31 offsets the phase by up to 22.63 radians, so afterimages with
        // different ids bob out of step.
        float pulse = age * 0.16f + (entity.getId() & 31) * 0.73f;

        poseStack.pushPose();
        // Turns the figure to its body yaw, flips model space (whose y axis points down) and
        // shrinks it by 15/16. It then shifts the model so the feet meet the entity origin.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - entity.getBodyYaw()));
        poseStack.scale(-1.0f, -1.0f, 1.0f);
        poseStack.scale(0.9375f, 0.9375f, 0.9375f);
        poseStack.translate(0.0, -1.501, 0.0);

        poseStack.pushPose();
        // The echo drifts furthest from the body at the ends of its life. It sits 0.046 out at
        // spawn and 0.063 out as the lifetime runs out, against 0.018 in between.
        float separation = 0.018f + 0.028f * (1.0f - arrival) + 0.045f * (1.0f - departure);
        poseStack.translate(separation, Mth.sin(pulse) * 0.004f, -0.008f);
        // A slight enlargement keeps the echo's faces just outside the main body's instead of
        // lying on them.
        poseStack.scale(1.006f, 1.003f, 1.006f);
        VertexConsumer echo = buffers.getBuffer(RenderType.entityTranslucentEmissive(skin.texture));
        // 0xF000F0 is full block and sky light, so the figure ignores packedLight. The alpha here
        // swings by 0.025 around 0.15, times lifeAlpha.
        model.renderToBuffer(poseStack, echo, 0xF000F0, OverlayTexture.NO_OVERLAY,
                packedColor(0.25f, 0.82f, 1.0f, (0.15f + 0.025f * Mth.sin(pulse)) * lifeAlpha));
        poseStack.popPose();

        // The spectral body and the faint skin layer share this pose. Only the faint skin layer
        // draws hat, jacket, sleeves and pants, because renderSpectralBody hides them just for its
        // own pass.
        renderSpectralBody(model, poseStack, buffers, bodyAlpha);
        model.renderToBuffer(poseStack, buffers.getBuffer(RenderType.entityTranslucent(skin.texture)), 0xF000F0, OverlayTexture.NO_OVERLAY,
                packedColor(TINT_RED, TINT_GREEN, TINT_BLUE, 0.23f * lifeAlpha));
        // Items take bodyAlpha through the wrapper instead of a packed colour, because the item
        // renderer writes its own vertex colours.
        renderHeldItems(entity, model, poseStack, ghostItemBuffers(buffers, bodyAlpha), 0xF000F0);
        poseStack.popPose();
        // Runs after popPose, so the base renderer gets the stack as it was passed in.
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    /**
     * Renders the base body with the echo texture. The outer clothing layers
     * are hidden for this pass and restored afterwards.
     */
    private static void renderSpectralBody(PlayerModel<LivingEntity> model, PoseStack poseStack,
            MultiBufferSource buffers, float alpha) {
        // Saves the flags prepareModel set from the snapshot, so the finally block can put them
        // back for the later skin pass even if drawing throws.
        boolean hat = model.hat.visible;
        boolean jacket = model.jacket.visible;
        boolean rightSleeve = model.rightSleeve.visible;
        boolean leftSleeve = model.leftSleeve.visible;
        boolean rightPants = model.rightPants.visible;
        boolean leftPants = model.leftPants.visible;
        model.hat.visible = false;
        model.jacket.visible = false;
        model.rightSleeve.visible = false;
        model.leftSleeve.visible = false;
        model.rightPants.visible = false;
        model.leftPants.visible = false;
        try {
            VertexConsumer spectral = buffers.getBuffer(RenderType.entityTranslucentEmissive(ECHO_TEXTURE));
            model.renderToBuffer(poseStack, spectral, 0xF000F0, OverlayTexture.NO_OVERLAY,
                    packedColor(0.18f, 0.90f, 1.0f, alpha));
        } finally {
            model.hat.visible = hat;
            model.jacket.visible = jacket;
            model.rightSleeve.visible = rightSleeve;
            model.leftSleeve.visible = leftSleeve;
            model.rightPants.visible = rightPants;
            model.leftPants.visible = leftPants;
        }
    }

    /**
     * Smoothstep, 3x² - 2x³ over the input clamped to [0, 1]. Example: 0.25 gives 0.0625 * 2.5 =
     * 0.15625.
     */
    private static float smooth(float value) {
        float clamped = Mth.clamp(value, 0.0f, 1.0f);
        return clamped * clamped * (3.0f - 2.0f * clamped);
    }

    /**
     * Routes block-sheet item geometry to the translucent item sheet and
     * tints and fades every vertex of the held items.
     */
    private static MultiBufferSource ghostItemBuffers(MultiBufferSource buffers, float alpha) {
        return type -> {
            // Solid and cutout block sheets would drop the reduced alpha, so those items are moved
            // to the translucent item sheet. Every other render type passes through unchanged.
            RenderType material = type == Sheets.solidBlockSheet()
                    || type == Sheets.cutoutBlockSheet()
                    || type == Sheets.translucentItemSheet()
                    ? Sheets.translucentItemSheet() : type;
            // Each getBuffer call wraps the chosen buffer in a new consumer with this fade.
            return new GhostItemConsumer(buffers.getBuffer(material), alpha);
        };
    }

    /**
     * Forwards vertices unchanged except for colour, where RGB takes the tint and opacity takes
     * the fade. Each method returns this so chained calls keep going through the wrapper.
     */
    private static final class GhostItemConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        private final float alpha;

        private GhostItemConsumer(VertexConsumer delegate, float alpha) {
            this.delegate = delegate;
            this.alpha = alpha;
        }

        @Override public VertexConsumer addVertex(float x, float y, float z) {
            delegate.addVertex(x, y, z); return this;
        }

        /**
         * Example: red 200 and opacity 255 with alpha 0.66 become 124 and 168. The result is
         * truncated, then clamped to 0..255.
         */
        @Override public VertexConsumer setColor(int red, int green, int blue, int opacity) {
            delegate.setColor(
                    Mth.clamp((int) (red * TINT_RED), 0, 255),
                    Mth.clamp((int) (green * TINT_GREEN), 0, 255),
                    Mth.clamp((int) (blue * TINT_BLUE), 0, 255),
                    Mth.clamp((int) (opacity * alpha), 0, 255));
            return this;
        }

        @Override public VertexConsumer setUv(float u, float v) {
            delegate.setUv(u, v); return this;
        }

        @Override public VertexConsumer setUv1(int u, int v) {
            delegate.setUv1(u, v); return this;
        }

        @Override public VertexConsumer setUv2(int u, int v) {
            delegate.setUv2(u, v); return this;
        }

        @Override public VertexConsumer setNormal(float x, float y, float z) {
            delegate.setNormal(x, y, z); return this;
        }
    }

    /**
     * Converts 0..1 channels to an ARGB int by truncation, with alpha in the top byte. 0.5 becomes
     * 127, and values outside the range clamp to 0 or 255.
     */
    private static int packedColor(float red, float green, float blue, float alpha) {
        return FastColor.ARGB32.color(
                Mth.clamp((int) (alpha * 255.0f), 0, 255),
                Mth.clamp((int) (red * 255.0f), 0, 255),
                Mth.clamp((int) (green * 255.0f), 0, 255),
                Mth.clamp((int) (blue * 255.0f), 0, 255));
    }

    /**
     * Clears pose, flags and part positions left by whatever entity last used this shared model,
     * then rebuilds them from this entity's snapshot.
     */
    private static void prepareModel(PlayerModel<LivingEntity> model, ChronoAfterimageEntity entity) {
        model.young = false;
        model.riding = false;
        model.attackTime = 0.0f;
        model.swimAmount = 0.0f;
        model.setAllVisible(true);
        model.head.resetPose();
        model.hat.resetPose();
        model.body.resetPose();
        model.jacket.resetPose();
        model.rightArm.resetPose();
        model.rightSleeve.resetPose();
        model.leftArm.resetPose();
        model.leftSleeve.resetPose();
        model.rightLeg.resetPose();
        model.rightPants.resetPose();
        model.leftLeg.resetPose();
        model.leftPants.resetPose();

        model.head.xRot = entity.getSnapshotPitch() * ((float) Math.PI / 180.0f);
        // The stack is already turned to the body yaw, so the head uses the head-minus-body
        // difference. wrapDegrees maps head 170 and body -170 to -20, not 340.
        model.head.yRot = Mth.wrapDegrees(entity.getHeadYaw() - entity.getBodyYaw())
                * ((float) Math.PI / 180.0f);
        // A fixed, slightly raised and spread arm pose stands in for the usual walk animation.
        model.rightArm.xRot = -0.10f;
        model.rightArm.zRot = 0.05f;
        model.leftArm.xRot = -0.10f;
        model.leftArm.zRot = -0.05f;
        model.crouching = entity.getSnapshotPose() == Pose.CROUCHING;
        // Crouch offsets in model pixels: the body tilts forward while head, arms and legs drop
        // and the legs move back.
        if (model.crouching) {
            model.body.xRot = 0.5f;
            model.body.y = 3.2f;
            model.head.y = 4.2f;
            model.rightArm.y = 5.2f;
            model.leftArm.y = 5.2f;
            model.rightLeg.y = 12.2f;
            model.leftLeg.y = 12.2f;
            model.rightLeg.z = 4.0f;
            model.leftLeg.z = 4.0f;
        }

        // Each outer layer copies its base part's final transform, so this step must follow the
        // crouch adjustments.
        model.hat.copyFrom(model.head);
        model.jacket.copyFrom(model.body);
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
        model.rightPants.copyFrom(model.rightLeg);
        model.leftPants.copyFrom(model.leftLeg);

        // setAllVisible turned everything on. Here the outer layers go back to the parts the
        // snapshot recorded as shown.
        model.hat.visible = entity.isPartShown(PlayerModelPart.HAT);
        model.jacket.visible = entity.isPartShown(PlayerModelPart.JACKET);
        model.rightSleeve.visible = entity.isPartShown(PlayerModelPart.RIGHT_SLEEVE);
        model.leftSleeve.visible = entity.isPartShown(PlayerModelPart.LEFT_SLEEVE);
        model.rightPants.visible = entity.isPartShown(PlayerModelPart.RIGHT_PANTS_LEG);
        model.leftPants.visible = entity.isPartShown(PlayerModelPart.LEFT_PANTS_LEG);
    }

    private static void renderHeldItems(ChronoAfterimageEntity entity,
            PlayerModel<LivingEntity> model, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight) {
        // For a left-handed snapshot, the main-hand stack goes to the left hand and the off-hand
        // stack to the right.
        ItemStack right = entity.getSnapshotMainArm() == HumanoidArm.RIGHT
                ? entity.getSnapshotMainHand() : entity.getSnapshotOffHand();
        ItemStack left = entity.getSnapshotMainArm() == HumanoidArm.LEFT
                ? entity.getSnapshotMainHand() : entity.getSnapshotOffHand();
        renderHeldItem(entity, model, right, HumanoidArm.RIGHT, poseStack, buffers, packedLight);
        renderHeldItem(entity, model, left, HumanoidArm.LEFT, poseStack, buffers, packedLight);
    }

    private static void renderHeldItem(ChronoAfterimageEntity entity,
            PlayerModel<LivingEntity> model, ItemStack stack, HumanoidArm arm,
            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        if (stack.isEmpty()) return;
        boolean left = arm == HumanoidArm.LEFT;
        poseStack.pushPose();
        // Moves to the hand, turns the item to point forward out of the fist, and nudges it one
        // pixel sideways toward the outer edge of the hand.
        model.translateToHand(arm, poseStack);
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f));
        poseStack.translate((left ? -1.0 : 1.0) / 16.0, 0.125, -0.625);
        Minecraft.getInstance().getItemRenderer().renderStatic(stack,
                left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                     : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                packedLight, OverlayTexture.NO_OVERLAY, poseStack, buffers,
                entity.level(), entity.getId());
        poseStack.popPose();
    }

    private static SkinData skin(ChronoAfterimageEntity entity) {
        // Without a connection, or with no player info for the appearance id, the default skin for
        // that id is used.
        PlayerInfo info = Minecraft.getInstance().getConnection() == null ? null
                : Minecraft.getInstance().getConnection().getPlayerInfo(entity.getAppearanceId());
        PlayerSkin selected = info != null ? info.getSkin()
                : DefaultPlayerSkin.get(entity.getAppearanceId());
        return new SkinData(selected.texture(), selected.model() == PlayerSkin.Model.SLIM);
    }

    @Override
    public ResourceLocation getTextureLocation(ChronoAfterimageEntity entity) {
        // Resolves the same texture and lookup order that render uses.
        return skin(entity).texture;
    }

    private record SkinData(ResourceLocation texture, boolean slim) { }
}
