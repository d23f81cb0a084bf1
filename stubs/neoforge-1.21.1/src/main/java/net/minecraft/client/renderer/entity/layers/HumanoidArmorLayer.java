// Stand-in for Minecraft 1.21.1 (NeoForge) net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer: worn armour through the item's client extensions' armour model.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private final A innerModel, outerModel;

    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD}) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (!(stack.getItem() instanceof ArmorItem armor) || armor.getEquipmentSlot() != slot) continue;
            A model = slot == EquipmentSlot.LEGS ? innerModel : outerModel;
            getParentModel().copyPropertiesTo(model);
            model.setAllVisible(false);
            switch (slot) {
                case HEAD -> model.head.visible = model.hat.visible = true;
                case CHEST -> model.body.visible = model.rightArm.visible = model.leftArm.visible = true;
                case LEGS -> model.body.visible = model.rightLeg.visible = model.leftLeg.visible = true;
                default -> model.rightLeg.visible = model.leftLeg.visible = true;
            }
            var armorModel = IClientItemExtensions.of(stack).getGenericArmorModel(entity, stack, slot, model);
            for (ArmorMaterial.Layer layer : armor.getMaterial().value().layers()) {
                // Every armour layer is drawn with colour -1 (opaque white), so dyed leather comes
                // out undyed, and no trim or enchantment glint is drawn. NeoForge's layer tints
                // dyeable layers with the stack's dye colour and also draws trims and the glint.
                armorModel.renderToBuffer(poseStack, buffer.getBuffer(RenderType.armorCutoutNoCull(layer.texture(model == innerModel))),
                        packedLight, OverlayTexture.NO_OVERLAY, -1);
            }
        }
    }
}
