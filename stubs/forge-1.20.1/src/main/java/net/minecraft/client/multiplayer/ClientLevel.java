// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.ClientLevel (SRG names): the in-process client world; ticks entities through tickNonPassenger.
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
    public Scoreboard m_6188_() {
        return scoreboard;
    }

    public Iterable<Entity> m_104735_() {
        return entityList();
    }

    public void m_104804_() {
        tickEntities();
    }

    @Override
    protected void tickOuter(Entity entity) {
        m_104639_(entity);
    }

    public void m_104639_(Entity entity) {
        tickEntity(entity, false);
        for (Entity passenger : entity.m_20197_()) {
            m_104641_(entity, passenger);
        }
    }

    private void m_104641_(Entity vehicle, Entity passenger) {
        if (canTickPassenger(vehicle, passenger)) {
            tickEntity(passenger, true);
            for (Entity rider : passenger.m_20197_()) {
                m_104641_(passenger, rider);
            }
        }
    }
}
