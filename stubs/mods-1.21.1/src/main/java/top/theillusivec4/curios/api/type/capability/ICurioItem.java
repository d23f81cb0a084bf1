// Stand-in for Curios API ICurioItem: an item that can be worn in a curio slot and gives attribute modifiers there.
package top.theillusivec4.curios.api.type.capability;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;

public interface ICurioItem {
    default boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return false;
    }

    default Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id,
            ItemStack stack) {
        return ImmutableMultimap.of();
    }
}
