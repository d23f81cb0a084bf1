// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 ICastDataSerializable: cast data that can be saved as NBT, e.g. with a recast.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.nbt.CompoundTag;

public interface ICastDataSerializable extends ICastData {
    CompoundTag serializeNBT();

    void deserializeNBT(CompoundTag tag);
}
