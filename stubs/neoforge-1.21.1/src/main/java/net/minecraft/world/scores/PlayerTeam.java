// Stand-in for Minecraft 1.21.1 net.minecraft.world.scores.PlayerTeam: a named scoreboard team.
package net.minecraft.world.scores;

public class PlayerTeam extends Team {
    private final String name;
    private boolean allowFriendlyFire = true;

    /**
     * The scoreboard argument is ignored here, though Minecraft's team keeps it.
     */
    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean isAllowFriendlyFire() {
        return allowFriendlyFire;
    }

    public void setAllowFriendlyFire(boolean allowFriendlyFire) {
        this.allowFriendlyFire = allowFriendlyFire;
    }
}
