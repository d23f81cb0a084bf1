// Stand-in for Forge 1.20.1 net.minecraftforge.registries.DataPackRegistryEvent: mods name the registries loaded from data
// packs.
package net.minecraftforge.registries;

import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;

public class DataPackRegistryEvent extends Event {
    public static class NewRegistry extends DataPackRegistryEvent {
        private final Map<ResourceKey<? extends Registry<?>>, Codec<?>> registries;

        public NewRegistry(Map<ResourceKey<? extends Registry<?>>, Codec<?>> registries) {
            this.registries = registries;
        }

        /**
         * Forge also has an overload that takes a network codec for syncing entries to clients;
         * this stub lacks it.
         */
        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec) {
            registries.put(key, codec);
        }
    }
}
