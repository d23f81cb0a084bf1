// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.common.NeoForge: holds the game event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    public static final IEventBus EVENT_BUS = new EventBus();
}
