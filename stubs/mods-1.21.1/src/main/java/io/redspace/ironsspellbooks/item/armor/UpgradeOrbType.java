// Stand-in for Iron's Spells 'n Spellbooks UpgradeOrbType: a data-driven upgrade (attribute bonus per upgrade, and its orb item).
package io.redspace.ironsspellbooks.item.armor;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;

public record UpgradeOrbType(Holder<Attribute> attribute, double amount, AttributeModifier.Operation operation,
        Holder<Item> containerItem) {
}
