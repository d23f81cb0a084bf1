// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.attachment.AttachmentHolder: the data attachments of an entity.
package net.neoforged.neoforge.attachment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * One value per type, made on first getData.
 */
public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return (T) attachments.computeIfAbsent(type.get(), attachment -> attachment.defaultValue.get());
    }
}
