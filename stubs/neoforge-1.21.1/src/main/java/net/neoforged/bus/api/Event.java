// Stand-in for NeoForge 1.21.1 net.neoforged.bus.api.Event: base of every posted event; holds the cancellation flag.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;

    protected Event() {
    }
}
