// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.Team (SRG names): a scoreboard team that entities can be allied through.
package net.minecraft.world.scores;

public abstract class Team {
    public boolean m_83536_(Team other) {
        return other != null && this == other;
    }

    public abstract boolean m_6260_();
}
