// Stand-in for Iron's Spells 'n Spellbooks UpgradeOrbItem: an orb whose upgrade type is in its UPGRADE_ORB_TYPE component; named after the attribute.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class UpgradeOrbItem extends Item {
    public UpgradeOrbItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        Holder<UpgradeOrbType> type = stack.get(ComponentRegistry.UPGRADE_ORB_TYPE.get());
        if (type == null) {
            return super.getName(stack);
        }
        return Component.translatable("item.irons_spellbooks.upgrade_orb",
                Component.translatable(type.value().attribute().value().getDescriptionId()));
    }
}
