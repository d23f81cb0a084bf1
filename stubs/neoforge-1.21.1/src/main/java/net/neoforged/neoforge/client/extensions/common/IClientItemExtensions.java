// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.client.extensions.common.IClientItemExtensions: an item's client hooks; here its armour model.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    static IClientItemExtensions of(ItemStack stack) { return ClientExtensionsManager.ITEMS.getOrDefault(stack.getItem(), DEFAULT); }

    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        return original;
    }

    // the replacement gets the posed vanilla model's properties (NeoForge's ClientHooks.copyModelProperties)
    @SuppressWarnings({"unchecked", "rawtypes"})
    default Model getGenericArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        HumanoidModel replacement = getHumanoidArmorModel(entity, stack, slot, original);
        if (replacement != original) ((HumanoidModel) original).copyPropertiesTo(replacement);
        return replacement;
    }
}
