// Stand-in for Minecraft 1.20.1 net.minecraft.client.particle.Particle (SRG names): a client-only effect with position, age and lifetime.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleGroup;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    protected final ClientLevel f_107208_;
    protected double f_107209_;
    protected double f_107210_;
    protected double f_107211_;
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    protected boolean f_107219_ = true;
    protected int f_107224_;
    protected int f_107225_;
    protected float f_107226_;
    private AABB bb;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        this.f_107225_ = 20;
        m_107264_(x, y, z);
        this.f_107209_ = x;
        this.f_107210_ = y;
        this.f_107211_ = z;
    }

    /**
     * Only ages the particle and removes it here; Minecraft's tick also stores the previous
     * position and applies gravity, movement and friction.
     */
    public void m_5989_() {
        if (f_107224_++ >= f_107225_) m_107274_();
    }

    public abstract void m_5744_(VertexConsumer buffer, Camera camera, float partialTick);

    public abstract ParticleRenderType m_7556_();

    public void m_107274_() {
        removed = true;
    }

    public boolean m_107276_() {
        return !removed;
    }

    public void m_107264_(double x, double y, double z) {
        this.f_107212_ = x;
        this.f_107213_ = y;
        this.f_107214_ = z;
        m_107259_(new AABB(x - 0.1, y, z - 0.1, x + 0.1, y + 0.2, z + 0.1));
    }

    public void m_107259_(AABB bb) {
        this.bb = bb;
    }

    public Optional<ParticleGroup> m_142654_() {
        return Optional.empty();
    }
}
