// Stand-in for Minecraft 1.20.1 (Forge) net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer: worn armour through the item's client extensions' armour model and its armour texture.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private final A innerModel, outerModel;

    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD}) {
            ItemStack stack = entity.m_6844_(slot);
            if (!(stack.m_41720_() instanceof ArmorItem armor) || armor.m_40402_() != slot) continue;
            A model = slot == EquipmentSlot.LEGS ? innerModel : outerModel;
            m_117386_().m_102872_(model);
            model.m_8009_(false);
            switch (slot) {
                case HEAD -> model.f_102808_.f_104207_ = model.f_102809_.f_104207_ = true;
                case CHEST -> model.f_102810_.f_104207_ = model.f_102811_.f_104207_ = model.f_102812_.f_104207_ = true;
                case LEGS -> model.f_102810_.f_104207_ = model.f_102813_.f_104207_ = model.f_102814_.f_104207_ = true;
                default -> model.f_102813_.f_104207_ = model.f_102814_.f_104207_ = true;
            }
            Model armorModel = IClientItemExtensions.of(stack).getGenericArmorModel(entity, stack, slot, model);
            // Forge's ForgeHooksClient.getArmorTexture: the item's own texture, else the material's layer 1 or 2
            String texture = stack.m_41720_().getArmorTexture(stack, entity, slot, null);
            // This fallback carries no material name, while Forge's default is
            // textures/models/armor/ plus the material's name, _layer_1 or _layer_2 and any type
            // suffix.
            ResourceLocation location = new ResourceLocation(texture != null ? texture
                    : "minecraft:textures/models/armor/" + (model == innerModel ? "layer_2" : "layer_1") + ".png");
            // Drawn once and untinted here; Minecraft also draws the dye colour and overlay of
            // dyeable armour, armour trims and the enchantment glint.
            armorModel.m_7695_(poseStack, buffer.m_6299_(RenderType.m_110431_(location)), packedLight, OverlayTexture.f_118083_, 1, 1, 1, 1);
        }
    }
}
