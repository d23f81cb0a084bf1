// Stand-in for Minecraft 1.21.1 net.minecraft.world.scores.Scoreboard: team membership by scoreboard name.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam addPlayerTeam(String name) {
        // Unlike Minecraft, the new team is not stored in this scoreboard by name.
        return new PlayerTeam(this, name);
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        teamsByPlayer.put(player, team);
        return true;
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }
}
