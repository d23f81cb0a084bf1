// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.registries.NewRegistryEvent: posted on the mod bus for mods to add their own registries to the root registry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.Event;

public class NewRegistryEvent extends Event {
    public <T> void register(Registry<T> registry) {
        // This adds the registry at once; NeoForge adds registries after the event.
        Registry.register(BuiltInRegistries.REGISTRY, registry.key().location(), registry);
    }
}
