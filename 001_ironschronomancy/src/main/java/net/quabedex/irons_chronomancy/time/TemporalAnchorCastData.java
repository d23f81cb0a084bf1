/*
 * Carries one anchor token as recast cast data, so the same UUID passes through network sync and
 * NBT saves. readFromBuffer must read exactly what writeToBuffer wrote, in the same order.
 */
package net.quabedex.irons_chronomancy.time;

import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public final class TemporalAnchorCastData implements ICastDataSerializable {
    // Token identifying the anchor this cast belongs to
    private UUID token = new UUID(0, 0);

    public TemporalAnchorCastData() {
    }

    public TemporalAnchorCastData(UUID token) {
        this.token = token;
    }

    public UUID token() { return token; }

    public void writeToBuffer(FriendlyByteBuf buf) {
        buf.m_130077_(token);
    }

    public void readFromBuffer(FriendlyByteBuf buf) {
        this.token = buf.m_130259_();
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("AnchorToken", token);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // A tag without the key falls back to the same zero UUID the no-argument constructor uses,
        // so untagged data reads as the default token.
        this.token = tag.m_128403_("AnchorToken") ? tag.m_128342_("AnchorToken") : new UUID(0, 0);
    }

    public void reset() {}
}
