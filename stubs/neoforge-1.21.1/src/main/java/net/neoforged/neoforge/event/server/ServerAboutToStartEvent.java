// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.event.server.ServerAboutToStartEvent: posted before the server starts.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) {
        super(server);
    }
}
