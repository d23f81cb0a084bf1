// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.entity.IEntityWithComplexSpawn: an entity sending extra data with its spawn packet.
package net.neoforged.neoforge.entity;

import net.minecraft.network.RegistryFriendlyByteBuf;

public interface IEntityWithComplexSpawn {
    void writeSpawnData(RegistryFriendlyByteBuf buffer);

    void readSpawnData(RegistryFriendlyByteBuf buffer);
}
