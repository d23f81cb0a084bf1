// Stand-in for Minecraft 1.21.1 net.minecraft.client.multiplayer.ClientPacketListener: the client's connection with its tab list (filled as the player-info packet does).
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new HashMap<>();

    public void handlePlayerInfoUpdate(UUID profileId, PlayerInfo info) { playerInfoMap.put(profileId, info); }

    public PlayerInfo getPlayerInfo(UUID profileId) { return playerInfoMap.get(profileId); }
}
