// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.registries.RegistryBuilder: creates a mod's own registry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class RegistryBuilder<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;

    public RegistryBuilder(ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
    }

    /**
     * No default key, maximum id, sync or callbacks can be set here, whereas NeoForge's builder
     * offers these and applies them when it creates the registry.
     */
    public Registry<T> create() {
        return new MappedRegistry<>(registryKey);
    }
}
