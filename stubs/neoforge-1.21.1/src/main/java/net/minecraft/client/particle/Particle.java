// Stand-in for Minecraft 1.21.1 net.minecraft.client.particle.Particle: a client-only effect with position, age and lifetime.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleGroup;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected boolean hasPhysics = true;
    protected int age;
    protected int lifetime;
    protected float gravity;
    private AABB bb;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        // The lifetime is fixed at 20 ticks, where Minecraft picks a random lifetime for each
        // particle.
        this.lifetime = 20;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    public void tick() {
        // Only counts age and removes the particle once age passes lifetime. Minecraft's tick also
        // saves the old position and moves the particle by its velocity, gravity and friction.
        if (age++ >= lifetime) remove();
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);

    public abstract ParticleRenderType getRenderType();

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        setBoundingBox(new AABB(x - 0.1, y, z - 0.1, x + 0.1, y + 0.2, z + 0.1));
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public Optional<ParticleGroup> getParticleGroup() {
        return Optional.empty();
    }
}
