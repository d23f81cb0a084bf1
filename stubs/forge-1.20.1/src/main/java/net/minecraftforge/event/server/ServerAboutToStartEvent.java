// Stand-in for Forge 1.20.1 net.minecraftforge.event.server.ServerAboutToStartEvent: posted before the server starts.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) {
        super(server);
    }
}
