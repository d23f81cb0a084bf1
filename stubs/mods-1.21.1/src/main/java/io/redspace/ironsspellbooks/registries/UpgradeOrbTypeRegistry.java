// Stand-in for Iron's Spells 'n Spellbooks UpgradeOrbTypeRegistry: the datapack registry of upgrade orb types.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class UpgradeOrbTypeRegistry {
    public static final ResourceKey<Registry<UpgradeOrbType>> UPGRADE_ORB_REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "upgrade_orb_type"));

    public static Registry<UpgradeOrbType> upgradeTypeRegistry(RegistryAccess access) {
        return access.registryOrThrow(UPGRADE_ORB_REGISTRY_KEY);
    }
}
