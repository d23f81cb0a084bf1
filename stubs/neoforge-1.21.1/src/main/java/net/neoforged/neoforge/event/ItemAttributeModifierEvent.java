// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.event.ItemAttributeModifierEvent: collects the attribute modifiers an item stack gives per slot group.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    /**
     * The list starts empty here, while NeoForge's event starts from the stack's default
     * modifiers.
     */
    private final List<Entry> modifiers = new ArrayList<>();

    public ItemAttributeModifierEvent(ItemStack stack) {
        this.stack = stack;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public List<Entry> getModifiers() {
        return Collections.unmodifiableList(modifiers);
    }

    public boolean addModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        for (Entry entry : modifiers) {
            if (entry.attribute.equals(attribute) && entry.modifier.id().equals(modifier.id())) {
                return false;
            }
        }
        return modifiers.add(new Entry(attribute, modifier, slot));
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
    }
}
