// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.PlayerTeam (SRG names): a named scoreboard team.
package net.minecraft.world.scores;

public class PlayerTeam extends Team {
    private final String name;
    private boolean allowFriendlyFire = true;

    /**
     * The scoreboard argument is ignored here, while Minecraft's team keeps it.
     */
    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.name = name;
    }

    public String m_5758_() {
        return name;
    }

    @Override
    public boolean m_6260_() {
        return allowFriendlyFire;
    }

    public void m_83355_(boolean allowFriendlyFire) {
        this.allowFriendlyFire = allowFriendlyFire;
    }
}
