// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.registries.DataPackRegistryEvent: mods name the registries loaded from data packs.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.Codec;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

public abstract class DataPackRegistryEvent extends Event {
    public static class NewRegistry extends DataPackRegistryEvent {
        private final Map<ResourceKey<? extends Registry<?>>, Codec<?>> registries;

        public NewRegistry(Map<ResourceKey<? extends Registry<?>>, Codec<?>> registries) {
            this.registries = registries;
        }

        /**
         * A second call with the same key replaces the earlier codec, and no network codec can be
         * given, unlike NeoForge's overload that takes one.
         */
        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec) {
            registries.put(key, codec);
        }
    }
}
