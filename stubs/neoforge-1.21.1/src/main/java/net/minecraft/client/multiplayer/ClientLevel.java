// Stand-in for Minecraft 1.21.1 net.minecraft.client.multiplayer.ClientLevel: the in-process client world; ticks entities through tickNonPassenger.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends Level {
    private final Scoreboard scoreboard = new Scoreboard();

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, registryAccess, true);
    }

    @Override
    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public Iterable<Entity> entitiesForRendering() {
        return entityList();
    }

    @Override
    public void tickEntities() {
        super.tickEntities();
    }

    @Override
    public void tickNonPassenger(Entity entity) {
        super.tickNonPassenger(entity);
    }

    @Override
    protected void tickPassenger(Entity vehicle, Entity passenger) {
        super.tickPassenger(vehicle, passenger);
    }
}
