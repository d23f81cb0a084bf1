/*
 * Registers a ten-spell epic spellbook that grants a 0.12 base multiplier to time spell power and
 * 125 flat max mana, but only while worn in the curio slot named spellbook. Its m_5812_ check
 * returns true once the stack's time-upgrade level is above zero.
 */
package net.quabedex.irons_chronomancy.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.item.SpellBook;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.quabedex.irons_chronomancy.registry.ModAttributes;

import top.theillusivec4.curios.api.SlotContext;

public final class ChronomancerSpellbookItem extends SpellBook implements TimeUpgradable {
    public static final int MAX_SPELLS = 10;

    public ChronomancerSpellbookItem() {
        super(MAX_SPELLS, new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slot, UUID uuid, ItemStack stack) {
        // In any other curio slot the book contributes no modifiers at all.
        if (!"spellbook".equals(slot.identifier())) {
            return ImmutableMultimap.of();
        }
        // Each UUID is derived from the slot's UUID plus a purpose string, so the two modifiers
        // stay distinct from each other and stable for the same slot across calls.
        return ImmutableMultimap.<Attribute, AttributeModifier>builder()
                .put(ModAttributes.TIME_SPELL_POWER.get(), new AttributeModifier(TimeUpgradeHelper.derivedUuid(uuid, "time_power"), "Chronomancy curio time_power", 0.12D, Operation.MULTIPLY_BASE))
                .put(AttributeRegistry.MAX_MANA.get(), new AttributeModifier(TimeUpgradeHelper.derivedUuid(uuid, "max_mana"), "Chronomancy curio max_mana", 125.0D, Operation.ADDITION))
                .build();
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // A positive upgrade level forces true; otherwise the parent decides.
        return TimeUpgradeHelper.getLevel(stack) > 0 || super.m_5812_(stack);
    }
}
