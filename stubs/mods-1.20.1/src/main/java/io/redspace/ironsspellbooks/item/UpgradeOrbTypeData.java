// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 UpgradeOrbTypeData: an upgrade orb's type, kept in the orb stack's NBT ("irons_spellbooks:upgrade_orb_type").
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.backwards_compat.UpgradeTypeCache;
import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;
import io.redspace.ironsspellbooks.registries.UpgradeOrbTypeRegistry;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record UpgradeOrbTypeData(Holder<UpgradeOrbType> upgradeOrbType) {
    public static final String KEY = "irons_spellbooks:upgrade_orb_type";

    public static boolean has(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128441_(KEY);
    }

    public static UpgradeOrbTypeData get(ItemStack stack) {
        if (!has(stack)) {
            return null;
        }
        Holder<UpgradeOrbType> type = UpgradeTypeCache.CACHE.get(ResourceKey.m_135785_(UpgradeOrbTypeRegistry.UPGRADE_ORB_REGISTRY_KEY,
                new ResourceLocation(stack.m_41783_().m_128461_(KEY))));
        return type == null ? null : new UpgradeOrbTypeData(type);
    }

    public static void set(ItemStack stack, UpgradeOrbTypeData data) {
        stack.m_41784_().m_128359_(KEY, data.upgradeOrbType.m_203543_().orElseThrow().m_135782_().toString());
    }
}
