// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 UpgradeUtils: the slot an item's upgrades apply in, and the upgrades' attribute modifiers.
package io.redspace.ironsspellbooks.util;

import io.redspace.ironsspellbooks.api.item.UpgradeData;
import io.redspace.ironsspellbooks.compat.Curios;
import io.redspace.ironsspellbooks.item.SpellBook;
import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class UpgradeUtils {
    public static String getRelevantEquipmentSlot(ItemStack stack) {
        if (stack.m_41720_() instanceof SpellBook) {
            return Curios.SPELLBOOK_SLOT;
        }
        return stack.m_41720_() instanceof ArmorItem armor ? armor.m_40402_().m_20751_() : EquipmentSlot.MAINHAND.m_20751_();
    }

    @SubscribeEvent
    public static void addUpgradeModifiers(ItemAttributeModifierEvent event) {
        UpgradeData data = UpgradeData.getUpgradeData(event.getItemStack());
        String slot = event.getSlotType().m_20751_();
        if (!slot.equals(data.upgradedSlot())) {
            return;
        }
        for (Map.Entry<Holder<UpgradeOrbType>, Integer> upgrade : data.upgrades().entrySet()) {
            UpgradeOrbType type = upgrade.getKey().m_203334_();
            String orb = upgrade.getKey().m_203543_().orElseThrow().m_135782_().toString();
            UUID id = UUID.nameUUIDFromBytes(("irons_spellbooks:upgrade/" + orb + "/" + slot).getBytes(StandardCharsets.UTF_8));
            event.addModifier(type.attribute(), new AttributeModifier(id, "Upgrade " + orb, type.amount() * upgrade.getValue(), type.operation()));
        }
    }
}
