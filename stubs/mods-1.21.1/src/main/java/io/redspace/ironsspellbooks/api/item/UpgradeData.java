// Stand-in for Iron's Spells 'n Spellbooks UpgradeData: the upgrades applied to an item (orb type -> count) and the slot they apply in.
package io.redspace.ironsspellbooks.api.item;

import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;

public record UpgradeData(Map<Holder<UpgradeOrbType>, Integer> upgrades, String upgradedSlot) {
    public static final UpgradeData NONE = new UpgradeData(Map.of(), "");

    public static UpgradeData getUpgradeData(ItemStack stack) {
        UpgradeData data = stack.get(ComponentRegistry.UPGRADE_DATA.get());
        return data == null ? NONE : data;
    }

    public static void set(ItemStack stack, UpgradeData data) {
        stack.set(ComponentRegistry.UPGRADE_DATA.get(), data);
    }

    public int getTotalUpgrades() {
        return upgrades.values().stream().mapToInt(Integer::intValue).sum();
    }

    public UpgradeData addUpgrade(ItemStack stack, Holder<UpgradeOrbType> type, String slot) {
        Map<Holder<UpgradeOrbType>, Integer> added = new LinkedHashMap<>(upgrades);
        added.merge(type, 1, Integer::sum);
        UpgradeData data = new UpgradeData(Map.copyOf(added), slot);
        set(stack, data);
        return data;
    }
}
