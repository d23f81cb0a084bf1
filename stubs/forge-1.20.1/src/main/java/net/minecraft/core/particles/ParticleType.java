// Stand-in for Minecraft 1.20.1 net.minecraft.core.particles.ParticleType (SRG names): a registered kind of particle with its codec and deserializer.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

/**
 * This stub keeps the limiter flag and deserializer but offers no getters for them, unlike
 * Minecraft's ParticleType.
 */
public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;
    private final ParticleOptions.Deserializer<T> deserializer;

    protected ParticleType(boolean overrideLimiter, ParticleOptions.Deserializer<T> deserializer) {
        this.overrideLimiter = overrideLimiter;
        this.deserializer = deserializer;
    }

    public abstract Codec<T> m_7652_();
}
