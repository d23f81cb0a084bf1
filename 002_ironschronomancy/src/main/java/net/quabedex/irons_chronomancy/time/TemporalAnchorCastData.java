/*
 * Holds one UUID token as spell cast data. It is written to network buffers as a raw UUID and to
 * NBT under "AnchorToken". When that tag is missing, deserializing gives back the same default
 * token as the no-argument constructor.
 */
package net.quabedex.irons_chronomancy.time;

import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public final class TemporalAnchorCastData implements ICastDataSerializable {
    private UUID token = new UUID(0L, 0L);

    public TemporalAnchorCastData() {}

    public TemporalAnchorCastData(UUID token) {
        this.token = token;
    }

    public UUID token() { return token; }

    public void writeToBuffer(FriendlyByteBuf buffer) {
        buffer.writeUUID(token);
    }

    /**
     * Reads exactly the one UUID that writeToBuffer writes, so both sides of the buffer stay in
     * step.
     */
    public void readFromBuffer(FriendlyByteBuf buffer) {
        token = buffer.readUUID();
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        var tag = new CompoundTag();
        tag.putUUID("AnchorToken", token);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        token = tag.hasUUID("AnchorToken") ? tag.getUUID("AnchorToken") : new UUID(0L, 0L);
    }

    /**
     * The token survives a reset, because this method does nothing.
     */
    public void reset() {}
}
