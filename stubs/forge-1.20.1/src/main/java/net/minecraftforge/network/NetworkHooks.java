// Stand-in for Forge 1.20.1 net.minecraftforge.network.NetworkHooks: builds the spawn packet of a modded entity, carrying
// the data its IEntityAdditionalSpawnData writes.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

public class NetworkHooks {
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        FriendlyByteBuf data = new FriendlyByteBuf(Unpooled.buffer());
        if (entity instanceof IEntityAdditionalSpawnData additional) {
            additional.writeSpawnData(data);
        }
        // Forge encodes the entity's type, id, uuid, position, rotation and motion into the
        // packet; this stub holds the live entity instead.
        return new SpawnEntity(entity, data);
    }

    public record SpawnEntity(Entity entity, FriendlyByteBuf additionalData) implements Packet<ClientGamePacketListener> {
    }
}
