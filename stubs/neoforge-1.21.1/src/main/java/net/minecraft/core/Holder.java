// Stand-in for Minecraft 1.21.1 net.minecraft.core.Holder: a reference to a registry entry or a direct value.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean isBound();

    Optional<ResourceKey<T>> unwrapKey();

    boolean is(ResourceLocation location);

    boolean is(ResourceKey<T> key);

    boolean is(Holder<T> holder);

    Kind kind();

    default boolean is(TagKey<T> tag) {
        return false;
    }

    default String getRegisteredName() {
        return unwrapKey().map(key -> key.location().toString()).orElse("[unregistered]");
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    enum Kind {
        REFERENCE,
        DIRECT
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean isBound() {
            return true;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }

        @Override
        public boolean is(ResourceLocation location) {
            return false;
        }

        @Override
        public boolean is(ResourceKey<T> key) {
            return false;
        }

        @Override
        public boolean is(Holder<T> holder) {
            // Compares the two values with equals(). The game's direct holder compares them by
            // identity.
            return value.equals(holder.value());
        }

        @Override
        public Kind kind() {
            return Kind.DIRECT;
        }
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final Set<TagKey<T>> tags = new HashSet<>();
        private T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        public void bindValue(T value) {
            this.value = value;
        }

        public void bindTags(java.util.Collection<TagKey<T>> newTags) {
            tags.clear();
            tags.addAll(newTags);
        }

        public Set<TagKey<T>> tags() {
            return tags;
        }

        @Override
        public T value() {
            if (value == null) {
                throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            }
            return value;
        }

        @Override
        public boolean isBound() {
            return value != null;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public boolean is(ResourceLocation location) {
            return key.location().equals(location);
        }

        @Override
        public boolean is(ResourceKey<T> other) {
            return key.equals(other);
        }

        @Override
        public boolean is(Holder<T> holder) {
            return holder.is(key);
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public Kind kind() {
            return Kind.REFERENCE;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Holder<?> h && h.kind() == Kind.REFERENCE && h.unwrapKey().get().equals(key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
