// Stand-in for Minecraft 1.21.1 net.minecraft.world.scores.Team: a scoreboard team that entities can be allied through.
package net.minecraft.world.scores;

public abstract class Team {
    public boolean isAlliedTo(Team other) {
        return other != null && this == other;
    }

    public abstract boolean isAllowFriendlyFire();
}
