// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.attachment.AttachmentType: a kind of data attached to holders, made from its default on first use.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public final class AttachmentType<T> {
    final Supplier<T> defaultValue;

    private AttachmentType(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(defaultValue); }

    public record Builder<T>(Supplier<T> defaultValue) {
        public AttachmentType<T> build() { return new AttachmentType<>(defaultValue); }
    }
}
