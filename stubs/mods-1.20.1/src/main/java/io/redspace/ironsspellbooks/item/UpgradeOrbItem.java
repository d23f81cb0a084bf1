// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 UpgradeOrbItem: an orb whose upgrade type is in its UpgradeOrbTypeData; named after the attribute.
package io.redspace.ironsspellbooks.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class UpgradeOrbItem extends Item {
    public UpgradeOrbItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        UpgradeOrbTypeData data = UpgradeOrbTypeData.get(stack);
        if (data == null) {
            return super.m_7626_(stack);
        }
        return Component.m_237110_("item.irons_spellbooks.upgrade_orb",
                Component.m_237115_(data.upgradeOrbType().m_203334_().attribute().m_22087_()));
    }
}
