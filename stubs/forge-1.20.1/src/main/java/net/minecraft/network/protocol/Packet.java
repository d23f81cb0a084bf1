// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.Packet (SRG names): a network message handled by a listener of type T.
package net.minecraft.network.protocol;

/**
 * This stub declares no members, while Minecraft's Packet declares write and handle.
 */
public interface Packet<T> {
}
