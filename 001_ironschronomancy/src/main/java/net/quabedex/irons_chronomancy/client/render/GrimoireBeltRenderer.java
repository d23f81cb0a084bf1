/*
 * Draws a worn curio stack as a fixed-display item attached to one part of the wearer's humanoid
 * model. The pose stack first follows that part's transform, then applies an offset, two rotations
 * and a uniform scale. Everything is drawn inside one push/pop pair.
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
     * Fetched once when the renderer is constructed, so the client instance must already exist at
     * that point.
     */
    private final ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext,
            PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer, int packedLight,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
            float headPitch) {
        // Skips hidden slots, empty stacks and non-humanoid parent models, because the posing
        // below needs a humanoid model part.
        if (!slotContext.visible() || stack.m_41619_()
                || !(renderLayerParent.m_7200_() instanceof HumanoidModel<?> model)) {
            return;
        }

        // Keeps the translate, rotations and scale local; the pop at the end restores the stack
        // for later layers.
        poseStack.m_85836_();
        model.f_102810_.m_104299_(poseStack);
        // Shift further out when chest armor is worn.
        double beltOffset = slotContext.entity() != null
                && !slotContext.entity().m_6844_(EquipmentSlot.CHEST).m_41619_() ? -0.34375D : -0.28125D;
        // The two possible x offsets differ by 0.0625 (-0.34375 against -0.28125). y is fixed at
        // 0.5625.
        poseStack.m_85837_(beltOffset, 0.5625D, 0.0D);
        // A 180-degree turn about one axis, then 175 about another. The 5 degrees short of a half
        // turn leaves the item slightly tilted.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(175.0F));
        // Shrinks the item to 0.625 of its size on every axis.
        poseStack.m_85841_(0.625F, 0.625F, 0.625F);
        // Draws with the default overlay, no level and seed 0.
        itemRenderer.m_269128_(stack, ItemDisplayContext.FIXED, packedLight, OverlayTexture.f_118083_, poseStack,
                buffer, null, 0);
        poseStack.m_85849_();
    }
}
