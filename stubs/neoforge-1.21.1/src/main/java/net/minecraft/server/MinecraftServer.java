// Stand-in for Minecraft 1.21.1 net.minecraft.server.MinecraftServer: the server's levels, thread, tick count, PvP setting and tick loop.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess registryAccess;
    private final Scoreboard scoreboard = new Scoreboard();
    /**
     * The server thread is whichever thread built this object, so isSameThread is true only on
     * that thread.
     */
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

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isPvpAllowed() {
        return pvp;
    }

    public void setPvpAllowed(boolean pvp) {
        this.pvp = pvp;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /**
     * Posts only LevelTickEvent Pre and Post around each level's tick; NeoForge's server also
     * posts ServerTickEvent Pre and Post around the whole tick.
     */
    public void tickServer(BooleanSupplier hasTime) {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTime, level));
            level.tick(hasTime);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTime, level));
        }
    }
}
