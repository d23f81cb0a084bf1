// Stand-in for Forge 1.20.1 net.minecraftforge.client.event.ClientPlayerNetworkEvent: the client leaving its server.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
