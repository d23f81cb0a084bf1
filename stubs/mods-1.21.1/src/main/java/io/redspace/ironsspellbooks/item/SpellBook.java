// Stand-in for Iron's Spells 'n Spellbooks SpellBook: a curio item with a fixed number of spell slots, holding its spells in a data component; its upgrades apply in its curio slot.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;
import io.redspace.ironsspellbooks.util.UpgradeUtils;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class SpellBook extends Item implements ICurioItem {
    private final int maxSpellSlots;

    public SpellBook(int maxSpellSlots, Item.Properties properties) {
        super(properties);
        this.maxSpellSlots = maxSpellSlots;
    }

    public int getMaxSpellSlots() {
        return maxSpellSlots;
    }

    public boolean addSpell(ItemStack stack, SpellData spell) {
        List<SpellData> spells = new ArrayList<>(stack.getOrDefault(ComponentRegistry.SPELL_CONTAINER.get(), List.of()));
        if (spells.size() >= maxSpellSlots) {
            return false;
        }
        spells.add(spell);
        stack.set(ComponentRegistry.SPELL_CONTAINER.get(), List.copyOf(spells));
        return true;
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id,
            ItemStack stack) {
        ImmutableMultimap.Builder<Holder<Attribute>, AttributeModifier> modifiers = ImmutableMultimap.builder();
        UpgradeUtils.forEachUpgradeModifier(stack, slotContext.identifier(), modifiers::put);
        return modifiers.build();
    }
}
