// Stand-in for Iron's Spells 'n Spellbooks UpgradeUtils: the slot an item's upgrades apply in, and the upgrades' attribute modifiers.
package io.redspace.ironsspellbooks.util;

import io.redspace.ironsspellbooks.api.item.UpgradeData;
import io.redspace.ironsspellbooks.compat.Curios;
import io.redspace.ironsspellbooks.item.SpellBook;
import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;

import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;

public class UpgradeUtils {
    public static String getRelevantEquipmentSlot(ItemStack stack) {
        if (stack.getItem() instanceof SpellBook) {
            return Curios.SPELLBOOK_SLOT;
        }
        return stack.getItem() instanceof ArmorItem armor ? armor.getEquipmentSlot().getName() : EquipmentSlot.MAINHAND.getName();
    }

    @SubscribeEvent
    public static void addUpgradeModifiers(ItemAttributeModifierEvent event) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            forEachUpgradeModifier(event.getItemStack(), slot.getName(),
                    (attribute, modifier) -> event.addModifier(attribute, modifier, EquipmentSlotGroup.bySlot(slot)));
        }
    }

    /** Hands on the modifiers of the stack's upgrades when the slot (equipment or curio) is the one they are recorded for. */
    public static void forEachUpgradeModifier(ItemStack stack, String slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        UpgradeData data = UpgradeData.getUpgradeData(stack);
        if (!slot.equals(data.upgradedSlot())) {
            return;
        }
        for (Map.Entry<Holder<UpgradeOrbType>, Integer> upgrade : data.upgrades().entrySet()) {
            UpgradeOrbType type = upgrade.getKey().value();
            ResourceLocation orb = upgrade.getKey().unwrapKey().orElseThrow().location();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("irons_spellbooks",
                    "upgrade/" + orb.getNamespace() + "/" + orb.getPath() + "/" + slot);
            action.accept(type.attribute(), new AttributeModifier(id, type.amount() * upgrade.getValue(), type.operation()));
        }
    }
}
