// Stand-in for Minecraft 1.20.1 net.minecraft.core.Registry (SRG names): a named, numbered set of game objects.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> m_123023_();

    Holder.Reference<T> register(ResourceKey<T> key, T value);

    ResourceLocation m_7981_(T value);

    Optional<ResourceKey<T>> m_7854_(T value);

    int m_7447_(T value);

    T m_7942_(int id);

    int m_13562_();

    T m_7745_(ResourceLocation location);

    T m_6246_(ResourceKey<T> key);

    Set<ResourceLocation> m_6566_();

    Set<Map.Entry<ResourceKey<T>, T>> m_6579_();

    Optional<Holder.Reference<T>> getHolder(ResourceLocation location);

    Holder<T> m_263177_(T value);

    Stream<Holder.Reference<T>> m_203611_();

    /**
     * Goes by location alone, unlike Minecraft, which matches the whole key, registry included.
     */
    default Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key) {
        return getHolder(key.m_135782_());
    }

    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in " + m_123023_() + ": " + key));
    }

    default boolean m_7804_(ResourceLocation location) {
        return m_6566_().contains(location);
    }

    default Stream<T> m_123024_() {
        return m_203611_().map(Holder::m_203334_);
    }

    static <V, T extends V> T m_122961_(Registry<V> registry, String name, T value) {
        return m_122965_(registry, new ResourceLocation(name), value);
    }

    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation name, T value) {
        return m_194579_(registry, ResourceKey.m_135785_(registry.m_123023_(), name), value);
    }

    static <V, T extends V> T m_194579_(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }
}
