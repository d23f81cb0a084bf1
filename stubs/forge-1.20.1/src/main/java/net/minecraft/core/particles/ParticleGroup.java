// Stand-in for Minecraft 1.20.1 net.minecraft.core.particles.ParticleGroup (SRG names): a cap on how many particles of a group may live at once.
package net.minecraft.core.particles;

public class ParticleGroup {
    private final int limit;

    public ParticleGroup(int limit) {
        this.limit = limit;
    }

    public int m_175819_() {
        return limit;
    }
}
