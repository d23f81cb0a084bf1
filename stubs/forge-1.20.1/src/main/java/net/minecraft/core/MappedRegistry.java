// Stand-in for Minecraft 1.20.1 net.minecraft.core.MappedRegistry (SRG names): a working registry keyed by name, value and id.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> m_123023_() {
        return key;
    }

    @Override
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // This stub checks only for a repeated name; registering a value a second time just
        // repoints byValue to the new holder. Minecraft also throws for a duplicate value, and it
        // rejects any registration once the registry is frozen, which never happens here.
        if (byLocation.containsKey(entryKey.m_135782_())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        }
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byLocation.put(entryKey.m_135782_(), holder);
        byValue.put(value, holder);
        byId.add(holder);
        return holder;
    }

    @Override
    public ResourceLocation m_7981_(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.m_205785_().m_135782_();
    }

    @Override
    public Optional<ResourceKey<T>> m_7854_(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::m_205785_);
    }

    @Override
    public int m_7447_(T value) {
        return byId.indexOf(byValue.get(value));
    }

    @Override
    public T m_7942_(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).m_203334_() : null;
    }

    @Override
    public int m_13562_() {
        return byId.size();
    }

    @Override
    public T m_7745_(ResourceLocation location) {
        Holder.Reference<T> holder = byLocation.get(location);
        return holder == null ? null : holder.m_203334_();
    }

    @Override
    public T m_6246_(ResourceKey<T> entryKey) {
        return m_7745_(entryKey.m_135782_());
    }

    @Override
    public Set<ResourceLocation> m_6566_() {
        // Returns the map's own key set, whereas Minecraft wraps it as unmodifiable.
        return byLocation.keySet();
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {
        return byId.stream().map(h -> new AbstractMap.SimpleImmutableEntry<>(h.m_205785_(), h.m_203334_()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation location) {
        return Optional.ofNullable(byLocation.get(location));
    }

    @Override
    public Holder<T> m_263177_(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.m_205709_(value);
    }

    @Override
    public Stream<Holder.Reference<T>> m_203611_() {
        return byId.stream();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.stream().map(Holder.Reference::m_203334_).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.m_135782_() + "]";
    }
}
