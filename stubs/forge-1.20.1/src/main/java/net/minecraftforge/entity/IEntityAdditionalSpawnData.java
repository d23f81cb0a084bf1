// Stand-in for Forge 1.20.1 net.minecraftforge.entity.IEntityAdditionalSpawnData: an entity sending extra data with its
// spawn packet.
package net.minecraftforge.entity;

import net.minecraft.network.FriendlyByteBuf;

public interface IEntityAdditionalSpawnData {
    void writeSpawnData(FriendlyByteBuf buffer);

    void readSpawnData(FriendlyByteBuf buffer);
}
