// Stand-in for Minecraft 1.20.1 net.minecraft.client.particle.ParticleProvider (SRG names): makes a particle from the options the server sent.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

public interface ParticleProvider<T extends ParticleOptions> {
    Particle m_6966_(T options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd);
}
