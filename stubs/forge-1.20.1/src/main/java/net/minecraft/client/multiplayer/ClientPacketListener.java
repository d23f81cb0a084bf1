// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.ClientPacketListener (SRG names): the client's connection, here its tab list of player infos.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfos = new HashMap<>();
    /**
     * Minecraft takes a packet here; this stub stores one entry directly.
     */
    public void handlePlayerInfoUpdate(UUID id, PlayerInfo info) { playerInfos.put(id, info); }
    public PlayerInfo m_104949_(UUID id) { return playerInfos.get(id); }
}
