// Stand-in for NeoForge 1.21.1 net.neoforged.bus.api.EventPriority: listener order, HIGHEST first.
package net.neoforged.bus.api;

public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
