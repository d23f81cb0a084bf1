// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 UpgradeTypeCache: upgrade orb types by key, read from the running server's datapack registry (null before it is loaded).
package io.redspace.ironsspellbooks.api.backwards_compat;

import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;
import io.redspace.ironsspellbooks.registries.UpgradeOrbTypeRegistry;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class UpgradeTypeCache {
    public static final UpgradeTypeCache CACHE = new UpgradeTypeCache();

    public Holder<UpgradeOrbType> get(ResourceKey<UpgradeOrbType> key) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return null;
        }
        return UpgradeOrbTypeRegistry.upgradeTypeRegistry(server.m_206579_())
                .flatMap(registry -> registry.m_203636_(key)).orElse(null);
    }
}
