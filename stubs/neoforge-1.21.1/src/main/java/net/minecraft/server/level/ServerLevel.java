// Stand-in for Minecraft 1.21.1 net.minecraft.server.level.ServerLevel: a server world; its tick runs each entity through tickNonPassenger.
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
        super(dimension, server.registryAccess(), false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public Scoreboard getScoreboard() {
        return server.getScoreboard();
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entityList()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        return entityList();
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public void tick(BooleanSupplier hasTime) {
        tickEntities();
    }

    @Override
    public void tickNonPassenger(Entity entity) {
        super.tickNonPassenger(entity);
    }

    @Override
    protected void tickPassenger(Entity vehicle, Entity passenger) {
        super.tickPassenger(vehicle, passenger);
    }

    /**
     * Stores the particles in the particles list instead of sending a packet to the player's
     * connection as Minecraft does. The range test here uses the player's exact position, where
     * Minecraft measures from the centre of the player's block.
     */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T options, boolean force, double x, double y, double z,
                                                           int count, double dx, double dy, double dz, double speed) {
        if (player.level() != this || player.distanceToSqr(x, y, z) > (force ? 512.0 * 512.0 : 32.0 * 32.0)) {
            return false;
        }
        particles.add(new SentParticles(player, options, force, x, y, z, count, dx, dy, dz, speed));
        return true;
    }

    public record SentParticles(ServerPlayer player, ParticleOptions options, boolean force, double x, double y, double z,
                                int count, double dx, double dy, double dz, double speed) {
    }
}
