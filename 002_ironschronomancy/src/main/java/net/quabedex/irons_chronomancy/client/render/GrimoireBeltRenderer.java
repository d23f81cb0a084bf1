/*
 * Draws a curio item on the wearer's belt through the humanoid model's body part, using the item
 * renderer's fixed display context. It skips slots that are hidden, empty stacks and non-humanoid
 * models. Between a push and a pop on the pose stack, it follows the body pose, moves the item to
 * the hip, turns and scales it, then draws it.
 */
package net.quabedex.irons_chronomancy.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/**
 * Renders the grimoire item on the wearer's belt.
 */
public final class GrimoireBeltRenderer implements ICurioRenderer {
    /**
     * Taken from the Minecraft client when the renderer is constructed, so the client instance
     * must exist by then.
     */
    private final ItemRenderer itemRenderer = Minecraft.getInstance().getItemRenderer();

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext,
            PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer, int packedLight,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
            float headPitch) {
        // Hidden slots, empty stacks and non-humanoid models draw nothing and leave the pose stack
        // untouched.
        if (!slotContext.visible() || stack.isEmpty()
                || !(renderLayerParent.getModel() instanceof HumanoidModel<?> model)) {
            return;
        }

        poseStack.pushPose();
        // Applying the body part's transform keeps the item on the hip while the body leans or
        // turns.
        model.body.translateAndRotate(poseStack);
        // Shift further out when chest armor is worn.
        double beltOffset = slotContext.entity() != null
                && !slotContext.entity().getItemBySlot(EquipmentSlot.CHEST).isEmpty() ? -0.34375D : -0.28125D;
        // The y offset 0.5625 is 9 pixels down the body part.
        poseStack.translate(beltOffset, 0.5625D, 0.0D);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        // After the half turn about Y, a 175 degree roll about Z leaves the item 5 degrees short
        // of upside-down, giving a slight tilt.
        poseStack.mulPose(Axis.ZP.rotationDegrees(175.0F));
        poseStack.scale(0.625F, 0.625F, 0.625F);
        // Drawn at 0.625 scale with the given light, no overlay, no level and seed 0.
        itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, packedLight, OverlayTexture.NO_OVERLAY, poseStack,
                buffer, null, 0);
        poseStack.popPose();
    }
}
