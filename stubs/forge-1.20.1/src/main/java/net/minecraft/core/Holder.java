// Stand-in for Minecraft 1.20.1 net.minecraft.core.Holder (SRG names): a reference to a registry entry or a direct value.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();

    boolean m_203633_();

    Optional<ResourceKey<T>> m_203543_();

    boolean m_203373_(ResourceLocation location);

    boolean m_203565_(ResourceKey<T> key);

    Kind m_203376_();

    /**
     * Minecraft's Holder.Reference throws IllegalStateException from the tag check while its tags
     * are not yet bound; in this stub the tag set starts empty, so the check gives false before
     * bindTags is called.
     */
    default boolean m_203656_(TagKey<T> tag) {
        return false;
    }

    static <T> Holder<T> m_205709_(T value) {
        return new Direct<>(value);
    }

    enum Kind {
        REFERENCE,
        DIRECT
    }

    record Direct<T>(T m_203334_) implements Holder<T> {
        @Override
        public boolean m_203633_() {
            return true;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.empty();
        }

        @Override
        public boolean m_203373_(ResourceLocation location) {
            return false;
        }

        @Override
        public boolean m_203565_(ResourceKey<T> key) {
            return false;
        }

        @Override
        public Kind m_203376_() {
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

        public ResourceKey<T> m_205785_() {
            return key;
        }

        public void bindTags(Collection<TagKey<T>> newTags) {
            tags.clear();
            tags.addAll(newTags);
        }

        @Override
        public T m_203334_() {
            if (value == null) {
                throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            }
            return value;
        }

        @Override
        public boolean m_203633_() {
            return value != null;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.of(key);
        }

        @Override
        public boolean m_203373_(ResourceLocation location) {
            return key.m_135782_().equals(location);
        }

        @Override
        public boolean m_203565_(ResourceKey<T> other) {
            return key.equals(other);
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public Kind m_203376_() {
            return Kind.REFERENCE;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Reference<?> r && r.key.equals(key);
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
