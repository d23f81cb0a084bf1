// Stand-in for Iron's Spells 'n Spellbooks DataAttachmentRegistry: the per-player cape cloth data the cape layers read.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.item.armor.IArmorCapeProvider;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;

public final class DataAttachmentRegistry {
    private static final AttachmentType<IArmorCapeProvider.CapeData> CAPE = AttachmentType.builder(IArmorCapeProvider.CapeData::new).build();
    public static final Supplier<AttachmentType<IArmorCapeProvider.CapeData>> CAPE_DATA = () -> CAPE;

    private DataAttachmentRegistry() {
    }
}
