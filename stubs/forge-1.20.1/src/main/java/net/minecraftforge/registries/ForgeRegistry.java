// Stand-in for Forge 1.20.1 net.minecraftforge.registries.ForgeRegistry: Forge's view of a game registry, found by its key
// in BuiltInRegistries' root registry.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Iterator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;

    public ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    static <V> Registry<V> vanilla(ResourceKey<? extends Registry<V>> key) {
        // Every method looks the registry up again in the root registry, whereas Forge's
        // ForgeRegistry keeps its own maps of entries.
        Registry<V> registry = (Registry<V>) BuiltInRegistries.f_257047_.m_7745_(key.m_135782_());
        if (registry == null) {
            throw new IllegalStateException("Unknown registry " + key.m_135782_());
        }
        return registry;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public boolean containsKey(ResourceLocation name) {
        return vanilla(key).m_7804_(name);
    }

    @Override
    public V getValue(ResourceLocation name) {
        return vanilla(key).m_7745_(name);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return vanilla(key).m_7981_(value);
    }

    @Override
    public Collection<V> getValues() {
        return vanilla(key).m_123024_().toList();
    }

    @Override
    public Iterator<V> iterator() {
        return vanilla(key).iterator();
    }
}
