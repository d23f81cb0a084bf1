// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent: the client player's connection events (LoggingOut on leaving a world).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
