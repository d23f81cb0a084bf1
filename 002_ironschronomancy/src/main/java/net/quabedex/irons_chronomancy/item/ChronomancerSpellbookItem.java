/*
 * Spellbook curio with ten spell slots and epic rarity. It adds time spell power and flat max mana
 * on top of the base spellbook's modifiers, but only while worn in the curio slot whose identifier
 * is "spellbook". The enchantment glint appears once the stack has any time upgrade level, or
 * whenever the base spellbook would show it.
 */
package net.quabedex.irons_chronomancy.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.item.SpellBook;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.quabedex.irons_chronomancy.IronsChronomancy;
import net.quabedex.irons_chronomancy.registry.ModAttributes;

import top.theillusivec4.curios.api.SlotContext;

/**
 * Ten-slot epic spellbook.
 */
public final class ChronomancerSpellbookItem extends SpellBook implements TimeUpgradable {
    /**
     * Passed to the superclass constructor as the number of spell slots.
     */
    public static final int MAX_SPELLS = 10;

    public ChronomancerSpellbookItem() {
        super(MAX_SPELLS, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext,
            ResourceLocation id,
            ItemStack stack) {
        // Any other curio slot gets an empty multimap, so neither the base modifiers nor the
        // bonuses below apply there.
        if (!"spellbook".equals(slotContext.identifier())) {
            return ImmutableMultimap.of();
        }

        ImmutableMultimap.Builder<Holder<Attribute>, AttributeModifier> builder = ImmutableMultimap.builder();
        // The base spellbook modifiers are copied first, so these bonuses add to them instead of
        // replacing them.
        builder.putAll(super.getAttributeModifiers(slotContext, id, stack));

        // Modifier ids are derived from the curio slot id.
        builder.put(ModAttributes.TIME_SPELL_POWER, new AttributeModifier(
                IronsChronomancy.id("curio/" + id.getPath() + "/time_power"),
                0.12,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        // Flat mana, unlike the time power above, which adds 12% of the attribute's base value.
        builder.put(AttributeRegistry.MAX_MANA, new AttributeModifier(
                IronsChronomancy.id("curio/" + id.getPath() + "/max_mana"),
                125.0,
                AttributeModifier.Operation.ADD_VALUE));
        return builder.build();
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Checks the upgrade level first; a level of 0 defers to the base spellbook's glint rule.
        return TimeUpgradeHelper.getLevel(stack) > 0 || super.isFoil(stack);
    }
}
