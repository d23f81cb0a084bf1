// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 UpgradeOrbTypeRegistry: the datapack registry of upgrade orb types.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class UpgradeOrbTypeRegistry {
    public static final ResourceKey<Registry<UpgradeOrbType>> UPGRADE_ORB_REGISTRY_KEY =
            ResourceKey.m_135788_(new ResourceLocation("irons_spellbooks", "upgrade_orb_type"));

    public static Optional<Registry<UpgradeOrbType>> upgradeTypeRegistry(RegistryAccess access) {
        return access.m_6632_(UPGRADE_ORB_REGISTRY_KEY);
    }
}
