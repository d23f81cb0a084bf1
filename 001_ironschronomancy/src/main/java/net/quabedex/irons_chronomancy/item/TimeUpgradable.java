/*
 * Marks items that carry time upgrades; by default, no equipment slot applies them.
 */
package net.quabedex.irons_chronomancy.item;

import net.minecraft.world.entity.EquipmentSlot;

public interface TimeUpgradable {
    default boolean appliesTimeUpgradeIn(EquipmentSlot slot) {
        return false;
    }
}
