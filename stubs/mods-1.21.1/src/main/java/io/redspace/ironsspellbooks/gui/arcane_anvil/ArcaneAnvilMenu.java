// Stand-in for Iron's Spells 'n Spellbooks ArcaneAnvilMenu: slot 0 item + slot 1 upgrade orb -> slot 2 the item with one more upgrade.
package io.redspace.ironsspellbooks.gui.arcane_anvil;

import io.redspace.ironsspellbooks.api.item.UpgradeData;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.config.ServerConfigs;
import io.redspace.ironsspellbooks.item.UpgradeOrbItem;
import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;
import io.redspace.ironsspellbooks.util.UpgradeUtils;

import net.minecraft.core.Holder;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ArcaneAnvilMenu extends AbstractContainerMenu {
    private final Container inputs = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            slotsChanged(this);
        }
    };

    public ArcaneAnvilMenu(int containerId) {
        super(containerId);
        addSlot(new Slot(inputs, 0, 27, 47));
        addSlot(new Slot(inputs, 1, 76, 47));
        // The result slot is a plain slot, so taking it leaves the item and orb in place; the real
        // menu consumes both inputs on take.
        addSlot(new Slot(new SimpleContainer(1), 0, 134, 47));
    }

    @Override
    public void slotsChanged(Container container) {
        if (container == inputs) {
            createResult();
        }
    }

    public void createResult() {
        ItemStack base = getSlot(0).getItem();
        ItemStack modifier = getSlot(1).getItem();
        Holder<UpgradeOrbType> orb = modifier.get(ComponentRegistry.UPGRADE_ORB_TYPE.get());
        ItemStack result = ItemStack.EMPTY;
        if (modifier.getItem() instanceof UpgradeOrbItem && orb != null && Utils.canBeUpgraded(base)) {
            UpgradeData data = UpgradeData.getUpgradeData(base);
            String slot = UpgradeUtils.getRelevantEquipmentSlot(base);
            if (data.getTotalUpgrades() < ServerConfigs.MAX_UPGRADES.get()
                    && (data.upgradedSlot().isBlank() || data.upgradedSlot().equals(slot))) {
                result = base.copy();
                data.addUpgrade(result, orb, slot);
            }
        }
        getSlot(2).set(result);
    }
}
