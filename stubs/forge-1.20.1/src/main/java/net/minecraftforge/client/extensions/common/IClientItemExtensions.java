// Stand-in for Forge 1.20.1 net.minecraftforge.client.extensions.common.IClientItemExtensions: an item's client hooks (given by Item.initializeClient); here its armour model.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    static IClientItemExtensions of(ItemStack stack) {
        return stack.m_41720_().getRenderPropertiesInternal() instanceof IClientItemExtensions extensions ? extensions : DEFAULT;
    }

    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        return original;
    }

    // the replacement gets the posed vanilla model's properties (Forge's ForgeHooksClient.copyModelProperties)
    @SuppressWarnings({"unchecked", "rawtypes"})
    default Model getGenericArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        HumanoidModel replacement = getHumanoidArmorModel(entity, stack, slot, original);
        if (replacement != original) ((HumanoidModel) original).m_102872_(replacement);
        return replacement;
    }
}
