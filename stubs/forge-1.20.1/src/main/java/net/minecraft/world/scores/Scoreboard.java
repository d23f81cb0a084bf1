// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.Scoreboard (SRG names): team membership by scoreboard name.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    /**
     * Neither records the new team nor rejects a taken name, as Minecraft does.
     */
    public PlayerTeam m_83492_(String name) {
        return new PlayerTeam(this, name);
    }

    public boolean m_6546_(String player, PlayerTeam team) {
        teamsByPlayer.put(player, team);
        return true;
    }

    public PlayerTeam m_83500_(String player) {
        return teamsByPlayer.get(player);
    }
}
