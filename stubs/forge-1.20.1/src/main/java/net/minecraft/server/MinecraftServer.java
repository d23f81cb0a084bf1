// Stand-in for Minecraft 1.20.1 net.minecraft.server.MinecraftServer (SRG names): the server's levels, tick count, PvP setting and tick loop.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess registryAccess;
    private final Scoreboard scoreboard = new Scoreboard();
    private final Thread serverThread = Thread.currentThread();
    private int tickCount;
    private boolean pvp = true;

    public MinecraftServer(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        ServerLevel level = new ServerLevel(this, dimension);
        levels.put(dimension, level);
        return level;
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public RegistryAccess m_206579_() {
        return registryAccess;
    }

    public Scoreboard m_129896_() {
        return scoreboard;
    }

    public int m_129921_() {
        return tickCount;
    }

    public boolean m_129799_() {
        return pvp;
    }

    public void m_129997_(boolean pvp) {
        this.pvp = pvp;
    }

    public boolean m_18695_() {
        return Thread.currentThread() == serverThread;
    }

    /**
     * Only counts the tick, posts Forge's server and level tick events and ticks each level;
     * Minecraft's tick also handles connections, autosaves, commands and more.
     */
    public void m_5705_(BooleanSupplier hasTime) {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, hasTime, this));
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level, hasTime));
            level.m_8793_(hasTime);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level, hasTime));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, hasTime, this));
    }
}
