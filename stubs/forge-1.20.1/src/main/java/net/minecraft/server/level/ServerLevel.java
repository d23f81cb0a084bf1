// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerLevel (SRG names): a server world; its tick runs each entity through tickNonPassenger.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level {
    public final List<SentParticles> particles = new ArrayList<>();
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.m_206579_(), false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public Scoreboard m_6188_() {
        return server.m_129896_();
    }

    public Entity m_8791_(UUID uuid) {
        for (Entity entity : entityList()) {
            if (entity.m_20148_().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public Iterable<Entity> m_8583_() {
        return entityList();
    }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Only ticks entities; Minecraft's level tick also advances weather, time, chunks and
     * scheduled block ticks.
     */
    public void m_8793_(BooleanSupplier hasTime) {
        tickEntities();
    }

    @Override
    protected void tickOuter(Entity entity) {
        m_8647_(entity);
    }

    public void m_8647_(Entity entity) {
        tickEntity(entity, false);
        for (Entity passenger : entity.m_20197_()) {
            m_8662_(entity, passenger);
        }
    }

    private void m_8662_(Entity vehicle, Entity passenger) {
        if (canTickPassenger(vehicle, passenger)) {
            tickEntity(passenger, true);
            for (Entity rider : passenger.m_20197_()) {
                m_8662_(passenger, rider);
            }
        }
    }

    /**
     * Records the call in particles instead of sending a packet, and measures from the player's
     * exact position rather than its block centre, as Minecraft does.
     */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T options, boolean force, double x, double y, double z,
                                                     int count, double dx, double dy, double dz, double speed) {
        if (player.m_9236_() != this || player.m_20275_(x, y, z) > (force ? 512.0 * 512.0 : 32.0 * 32.0)) {
            return false;
        }
        particles.add(new SentParticles(player, options, force, x, y, z, count, dx, dy, dz, speed));
        return true;
    }

    public record SentParticles(ServerPlayer player, ParticleOptions options, boolean force, double x, double y, double z,
                                int count, double dx, double dy, double dz, double speed) {
    }
}
