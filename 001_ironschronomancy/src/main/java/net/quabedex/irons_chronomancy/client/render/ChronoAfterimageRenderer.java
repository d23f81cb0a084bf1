/*
 * Draws an afterimage entity as a ghostly copy of a player. It resolves the skin for the entity's
 * appearance id and poses a wide or slim player model from the entity's snapshot. It then draws
 * three body passes and the held items inside one outer transform. Opacity, the offset of the echo
 * copy and a per-entity pulse all come from the entity's age, measured against fixed arrival and
 * departure windows and its visual lifetime. The renderer owns both models and reuses them for
 * every afterimage, so each frame re-poses and re-flags them before drawing.
 */
package net.quabedex.irons_chronomancy.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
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
     * Peak opacity of the spectral body pass and of the held items; the age-based factor scales it
     * down, for example to 0.66 * 0.36 ≈ 0.24 at age 0.
     */
    private static final float BODY_ALPHA = 0.66f;
    /**
     * Ticks over which the arrival factor eases from 0 to 1; at age 2 the eased value is
     * smooth(0.5) = 0.5.
     */
    private static final float ARRIVAL_TICKS = 4.0f;
    /**
     * Ticks before the visual lifetime ends over which the departure factor falls to 0; with a
     * 40-tick lifetime it starts falling at age 35.
     */
    private static final float DEPARTURE_TICKS = 5.0f;
    /**
     * Colour multipliers shared by the skin pass and by GhostItemConsumer, which applies them to
     * 0–255 channels, so a white item vertex becomes 158, 239, 255.
     */
    private static final float TINT_RED = 0.62f;
    private static final float TINT_GREEN = 0.94f;
    private static final float TINT_BLUE = 1.00f;
    /**
     * Texture of the spectral body pass, which draws the base layers only.
     */
    private static final ResourceLocation ECHO_TEXTURE = IronsChronomancy.id(
            "textures/particle/temporal_echo.png");

    /**
     * Both models are built once and shared, so prepareModel must reset their pose and layer flags
     * every frame or one afterimage would inherit another's state.
     */
    private final PlayerModel<LivingEntity> wideModel;
    private final PlayerModel<LivingEntity> slimModel;

    public ChronoAfterimageRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.wideModel = new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false);
        this.slimModel = new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(ChronoAfterimageEntity entity, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // Skin and model are resolved first because every pass below draws with that model and
        // texture.
        SkinData skin = skin(entity);
        PlayerModel<LivingEntity> model = skin.slim ? slimModel : wideModel;
        prepareModel(model, entity);

        // Age includes the partial tick so the fades move smoothly between ticks. Example at age 2
        // with a long lifetime: arrival = 0.5 and departure = 1, so lifeAlpha = (0.36 + 0.32) * 1
        // = 0.68.
        float age = entity.f_19797_ + partialTick;
        float arrival = smooth(age / ARRIVAL_TICKS);
        // Departure counts down to the visual lifetime and clamps to 0 once age passes it.
        float departure = smooth((entity.getVisualLifetimeTicks() - age) / DEPARTURE_TICKS);
        // Each factor has a floor (0.36 and 0.20), so lifeAlpha ranges from 0.072 to 1.0 and never
        // reaches zero here.
        float lifeAlpha = (0.36f + 0.64f * arrival) * (0.20f + 0.80f * departure);
        float bodyAlpha = BODY_ALPHA * lifeAlpha;
        // The entity id masked to 0–31 shifts the phase by up to 31 * 0.73 = 22.63, so afterimages
        // spawned together do not pulse in step; the phase advances 0.16 per tick.
        float pulse = age * 0.16f + (entity.m_19879_() & 31) * 0.73f;

        // Outer frame: turned by 180 minus the snapshot body yaw, then the (-1, -1, 1), 0.9375 and
        // (0, -1.501, 0) steps. It is popped only after the held items, so every pass shares it.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - entity.getBodyYaw()));
        poseStack.m_85841_(-1.0f, -1.0f, 1.0f);
        poseStack.m_85841_(0.9375f, 0.9375f, 0.9375f);
        poseStack.m_85837_(0.0, -1.501, 0.0);

        // Inner frame for the echo copy only, popped before the main body so its offset and
        // 1.006/1.003 factors do not leak into the other passes.
        poseStack.m_85836_();
        // Separation is 0.018 when fully arrived and not departing, 0.046 at age 0 and 0.063 at
        // the end of the lifetime, so the copy drifts apart while fading in and out.
        float separation = 0.018f + 0.028f * (1.0f - arrival) + 0.045f * (1.0f - departure);
        poseStack.m_85837_(separation, Mth.m_14031_(pulse) * 0.004f, -0.008f);
        poseStack.m_85841_(1.006f, 1.003f, 1.006f);
        // Echo copy: the skin in a (0.25, 0.82, 1.0) tint at base alpha 0.15, wobbled by 0.025
        // through Mth.m_14031_ of the pulse, all times lifeAlpha.
        VertexConsumer echo = buffers.m_6299_(RenderType.m_234338_(skin.texture));
        model.m_7695_(poseStack, echo, 0xF000F0, OverlayTexture.f_118083_,
                0.25f, 0.82f, 1.0f, (0.15f + 0.025f * Mth.m_14031_(pulse)) * lifeAlpha);
        poseStack.m_85849_();

        // Pass order: spectral base body, then the skin at 0.23 * lifeAlpha with outer layers
        // shown per the entity's flags, then the held items through the tinting buffers.
        renderSpectralBody(model, poseStack, buffers, bodyAlpha);
        model.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110473_(skin.texture)), 0xF000F0, OverlayTexture.f_118083_,
                TINT_RED, TINT_GREEN, TINT_BLUE, 0.23f * lifeAlpha);
        // Items get the fixed light 0xF000F0 like the body passes, not packedLight, and bodyAlpha
        // as their opacity factor.
        renderHeldItems(entity, model, poseStack, ghostItemBuffers(buffers, bodyAlpha), 0xF000F0);
        poseStack.m_85849_();
        // The superclass call runs after the pop, outside the afterimage transform, and gets the
        // original packedLight.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    /**
     * Renders the base body with the echo texture. The outer clothing layers
     * are hidden for this pass and restored afterwards.
     */
    private static void renderSpectralBody(PlayerModel<LivingEntity> model, PoseStack poseStack,
            MultiBufferSource buffers, float alpha) {
        // Saves the six outer-layer flags that prepareModel set from the entity so they can be
        // restored.
        boolean hat = model.f_102809_.f_104207_;
        boolean jacket = model.f_103378_.f_104207_;
        boolean rightSleeve = model.f_103375_.f_104207_;
        boolean leftSleeve = model.f_103374_.f_104207_;
        boolean rightPants = model.f_103377_.f_104207_;
        boolean leftPants = model.f_103376_.f_104207_;
        model.f_102809_.f_104207_ = false;
        model.f_103378_.f_104207_ = false;
        model.f_103375_.f_104207_ = false;
        model.f_103374_.f_104207_ = false;
        model.f_103377_.f_104207_ = false;
        model.f_103376_.f_104207_ = false;
        // The finally block restores the flags even if drawing throws; without it the shared model
        // would keep the layers hidden for the skin pass and for later afterimages.
        try {
            VertexConsumer spectral = buffers.m_6299_(RenderType.m_234338_(ECHO_TEXTURE));
            model.m_7695_(poseStack, spectral, 0xF000F0, OverlayTexture.f_118083_,
                    0.18f, 0.90f, 1.0f, alpha);
        } finally {
            model.f_102809_.f_104207_ = hat;
            model.f_103378_.f_104207_ = jacket;
            model.f_103375_.f_104207_ = rightSleeve;
            model.f_103374_.f_104207_ = leftSleeve;
            model.f_103377_.f_104207_ = rightPants;
            model.f_103376_.f_104207_ = leftPants;
        }
    }

    /**
     * Clamps to 0..1 and applies the 3x² − 2x³ ease: smooth(0.25) = 0.15625 and smooth(0.5) = 0.5.
     * Negative input gives 0 and input above 1 gives 1.
     */
    private static float smooth(float value) {
        float clamped = Mth.m_14036_(value, 0.0f, 1.0f);
        return clamped * clamped * (3.0f - 2.0f * clamped);
    }

    /**
     * Routes block-sheet item geometry to the translucent item sheet and
     * tints and fades every vertex of the held items.
     */
    private static MultiBufferSource ghostItemBuffers(MultiBufferSource buffers, float alpha) {
        // Every requested buffer is wrapped in a new GhostItemConsumer. Three Sheets types are
        // redirected to Sheets.m_110792_, and any other type is passed through unchanged but is
        // still faded.
        return type -> {
            RenderType material = type == Sheets.m_110789_()
                    || type == Sheets.m_110790_()
                    || type == Sheets.m_110792_()
                    ? Sheets.m_110792_() : type;
            return new GhostItemConsumer(buffers.m_6299_(material), alpha);
        };
    }

    /**
     * Wraps one vertex consumer and rewrites only the m_6122_ colour call; every other call is
     * forwarded untouched.
     */
    private static final class GhostItemConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        private final float alpha;

        private GhostItemConsumer(VertexConsumer delegate, float alpha) {
            this.delegate = delegate;
            this.alpha = alpha;
        }

        /**
         * Chaining methods return the wrapper rather than the delegate's result, so later calls in
         * the chain still go through m_6122_ and get tinted.
         */
        @Override public VertexConsumer m_5483_(double x, double y, double z) {
            delegate.m_5483_(x, y, z); return this;
        }

        @Override public VertexConsumer m_6122_(int red, int green, int blue, int opacity) {
            // Each channel is scaled, truncated to int and clamped to 0..255; for example opacity
            // 255 becomes 168 at alpha 0.66 and 25 at alpha 0.1.
            delegate.m_6122_(
                    Mth.m_14045_((int) (red * TINT_RED), 0, 255),
                    Mth.m_14045_((int) (green * TINT_GREEN), 0, 255),
                    Mth.m_14045_((int) (blue * TINT_BLUE), 0, 255),
                    Mth.m_14045_((int) (opacity * alpha), 0, 255));
            return this;
        }

        @Override public VertexConsumer m_7421_(float u, float v) {
            delegate.m_7421_(u, v); return this;
        }

        @Override public VertexConsumer m_7122_(int u, int v) {
            delegate.m_7122_(u, v); return this;
        }

        @Override public VertexConsumer m_7120_(int u, int v) {
            delegate.m_7120_(u, v); return this;
        }

        @Override public VertexConsumer m_5601_(float x, float y, float z) {
            delegate.m_5601_(x, y, z); return this;
        }

        @Override public void m_5752_() {
            delegate.m_5752_();
        }

        @Override public void m_7404_(int red, int green, int blue, int opacity) {
            delegate.m_7404_(red, green, blue, opacity);
        }

        @Override public void m_141991_() {
            delegate.m_141991_();
        }
    }

    /**
     * The models are shared, so every flag and part is reset before the snapshot pose is applied;
     * skipping the reset would carry over another afterimage's pose or crouch offsets.
     */
    private static void prepareModel(PlayerModel<LivingEntity> model, ChronoAfterimageEntity entity) {
        model.f_102610_ = false;
        model.f_102609_ = false;
        model.f_102608_ = 0.0f;
        model.f_102818_ = 0.0f;
        model.m_8009_(true);
        model.f_102808_.m_233569_();
        model.f_102809_.m_233569_();
        model.f_102810_.m_233569_();
        model.f_103378_.m_233569_();
        model.f_102811_.m_233569_();
        model.f_103375_.m_233569_();
        model.f_102812_.m_233569_();
        model.f_103374_.m_233569_();
        model.f_102813_.m_233569_();
        model.f_103377_.m_233569_();
        model.f_102814_.m_233569_();
        model.f_103376_.m_233569_();

        // Snapshot angles are in degrees and are converted to radians, so pitch 30 becomes about
        // 0.524. Head yaw is taken relative to body yaw and passed through Mth.m_14177_ before
        // conversion.
        model.f_102808_.f_104203_ = entity.getSnapshotPitch() * ((float) Math.PI / 180.0f);
        model.f_102808_.f_104204_ = Mth.m_14177_(entity.getHeadYaw() - entity.getBodyYaw())
                * ((float) Math.PI / 180.0f);
        // The arms get a fixed small angle, mirrored between the two sides, rather than any
        // captured swing.
        model.f_102811_.f_104203_ = -0.10f;
        model.f_102811_.f_104205_ = 0.05f;
        model.f_102812_.f_104203_ = -0.10f;
        model.f_102812_.f_104205_ = -0.05f;
        // Crouching snapshots get a fixed set of part offsets; other poses keep the reset values.
        model.f_102817_ = entity.getSnapshotPose() == Pose.CROUCHING;
        if (model.f_102817_) {
            model.f_102810_.f_104203_ = 0.5f;
            model.f_102810_.f_104201_ = 3.2f;
            model.f_102808_.f_104201_ = 4.2f;
            model.f_102811_.f_104201_ = 5.2f;
            model.f_102812_.f_104201_ = 5.2f;
            model.f_102813_.f_104201_ = 12.2f;
            model.f_102814_.f_104201_ = 12.2f;
            model.f_102813_.f_104202_ = 4.0f;
            model.f_102814_.f_104202_ = 4.0f;
        }

        // The outer layers take their state from the inner parts only after the pose, crouch
        // offsets included, is final.
        model.f_102809_.m_104315_(model.f_102808_);
        model.f_103378_.m_104315_(model.f_102810_);
        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103374_.m_104315_(model.f_102812_);
        model.f_103377_.m_104315_(model.f_102813_);
        model.f_103376_.m_104315_(model.f_102814_);

        // Layer visibility comes from the entity's captured part flags; renderSpectralBody
        // overrides these only for its own pass.
        model.f_102809_.f_104207_ = entity.isPartShown(PlayerModelPart.HAT);
        model.f_103378_.f_104207_ = entity.isPartShown(PlayerModelPart.JACKET);
        model.f_103375_.f_104207_ = entity.isPartShown(PlayerModelPart.RIGHT_SLEEVE);
        model.f_103374_.f_104207_ = entity.isPartShown(PlayerModelPart.LEFT_SLEEVE);
        model.f_103377_.f_104207_ = entity.isPartShown(PlayerModelPart.RIGHT_PANTS_LEG);
        model.f_103376_.f_104207_ = entity.isPartShown(PlayerModelPart.LEFT_PANTS_LEG);
    }

    private static void renderHeldItems(ChronoAfterimageEntity entity,
            PlayerModel<LivingEntity> model, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight) {
        // Hands map to arms by the captured main arm: with a LEFT main arm, the main-hand stack is
        // drawn on the left and the off-hand stack on the right.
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
        // An empty stack draws nothing and leaves the pose stack untouched.
        if (stack.m_41619_()) return;
        boolean left = arm == HumanoidArm.LEFT;
        poseStack.m_85836_();
        // The item frame starts from the arm's transform, turns by -90 and 180 degrees, then moves
        // by ±1/16 (the sign depends on the side), 0.125 and -0.625.
        model.m_6002_(arm, poseStack);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0f));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f));
        poseStack.m_85837_((left ? -1.0 : 1.0) / 16.0, 0.125, -0.625);
        // The display context follows the arm, and the entity id is passed as the last argument.
        Minecraft.m_91087_().m_91291_().m_269128_(stack,
                left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                     : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                packedLight, OverlayTexture.f_118083_, poseStack, buffers,
                entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
    }

    /**
     * Looks up the appearance id in the client's player list; with no connection or no entry it
     * falls back to DefaultPlayerSkin for that id. The model counts as slim only when its name
     * equals "slim", which also handles a null name.
     */
    private static SkinData skin(ChronoAfterimageEntity entity) {
        PlayerInfo info = Minecraft.m_91087_().m_91403_() == null ? null
                : Minecraft.m_91087_().m_91403_().m_104949_(entity.getAppearanceId());
        ResourceLocation texture = info != null ? info.m_105337_()
                : DefaultPlayerSkin.m_118627_(entity.getAppearanceId());
        String model = info != null ? info.m_105336_()
                : DefaultPlayerSkin.m_118629_(entity.getAppearanceId());
        return new SkinData(texture, "slim".equals(model));
    }

    /**
     * Returns the same texture the passes use, resolving it again on each call.
     */
    @Override
    public ResourceLocation m_5478_(ChronoAfterimageEntity entity) {
        return skin(entity).texture;
    }

    private record SkinData(ResourceLocation texture, boolean slim) { }
}
