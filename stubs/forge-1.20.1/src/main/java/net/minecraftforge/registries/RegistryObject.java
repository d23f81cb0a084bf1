// Stand-in for Forge 1.20.1 net.minecraftforge.registries.RegistryObject: a named registry entry, looked up in its
// registry once registered.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<?>> registryKey;
    private T value;

    private RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) {
        this.name = name;
        this.registryKey = registryKey;
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, ResourceKey<? extends Registry<T>> registryKey) {
        return new RegistryObject<>(name, registryKey);
    }

    @Override
    public T get() {
        // Forge fills the value when its registry is updated. This stub looks it up by name on the
        // first call that finds it unset and keeps whatever non-null value it gets, with no later
        // refresh.
        if (value == null) {
            value = registry().m_7745_(name);
        }
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + name);
    }

    public boolean isPresent() {
        return value != null || registry().m_7804_(name);
    }

    @SuppressWarnings("unchecked")
    private Registry<T> registry() {
        return ForgeRegistry.vanilla((ResourceKey<Registry<T>>) registryKey);
    }

    public ResourceLocation getId() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public ResourceKey<T> getKey() {
        return ResourceKey.m_135785_((ResourceKey<Registry<T>>) registryKey, name);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RegistryObject<?> other && name.equals(other.name) && registryKey.equals(other.registryKey);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "RegistryObject{" + name + "}";
    }
}
