// Stand-in for Iron's Spells 'n Spellbooks ICastDataSerializable: cast data that can be saved, e.g. with a recast.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public interface ICastDataSerializable extends ICastData {
    CompoundTag serializeNBT(HolderLookup.Provider registries);

    void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag);
}
