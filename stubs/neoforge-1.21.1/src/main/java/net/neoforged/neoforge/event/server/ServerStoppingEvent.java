// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.event.server.ServerStoppingEvent: the server is about to stop.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
