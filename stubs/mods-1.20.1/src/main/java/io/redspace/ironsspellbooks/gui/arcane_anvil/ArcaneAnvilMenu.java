// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 ArcaneAnvilMenu: slot 0 item + slot 1 upgrade orb -> slot 2 the item with one more upgrade (createResult = m_6640_).
package io.redspace.ironsspellbooks.gui.arcane_anvil;

import io.redspace.ironsspellbooks.api.item.UpgradeData;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.config.ServerConfigs;
import io.redspace.ironsspellbooks.item.UpgradeOrbItem;
import io.redspace.ironsspellbooks.item.UpgradeOrbTypeData;
import io.redspace.ironsspellbooks.util.UpgradeUtils;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ArcaneAnvilMenu extends AbstractContainerMenu {
    private final Container inputs = new SimpleContainer(2) {
        @Override
        public void m_6596_() {
            m_6199_(this);
        }
    };

    public ArcaneAnvilMenu(int containerId) {
        super(containerId);
        m_38897_(new Slot(inputs, 0, 27, 47));
        m_38897_(new Slot(inputs, 1, 76, 47));
        m_38897_(new Slot(new SimpleContainer(1), 0, 134, 47));
    }

    @Override
    public void m_6199_(Container container) {
        if (container == inputs) {
            m_6640_();
        }
    }

    /**
     * Iron's real anvil also works with spell scrolls, for example imbuing items or combining
     * scrolls. This stub builds only the upgrade-orb result, and any other pair of inputs gets no
     * upgraded item in slot 2.
     */
    public void m_6640_() {
        ItemStack base = m_38853_(0).m_7993_();
        ItemStack modifier = m_38853_(1).m_7993_();
        UpgradeOrbTypeData orb = UpgradeOrbTypeData.get(modifier);
        ItemStack result = ItemStack.f_41583_;
        if (modifier.m_41720_() instanceof UpgradeOrbItem && orb != null && Utils.canBeUpgraded(base)) {
            UpgradeData data = UpgradeData.getUpgradeData(base);
            String slot = UpgradeUtils.getRelevantEquipmentSlot(base);
            if (data.getTotalUpgrades() < ServerConfigs.MAX_UPGRADES.get()
                    && (data.upgradedSlot().isBlank() || data.upgradedSlot().equals(slot))) {
                result = base.m_41777_();
                data.addUpgrade(result, orb.upgradeOrbType(), slot);
            }
        }
        m_38853_(2).m_5852_(result);
    }
}
