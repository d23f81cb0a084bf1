// Stand-in for NeoForge 1.21.1 net.neoforged.bus.api.ICancellableEvent: marks an event whose posting can be cancelled.
package net.neoforged.bus.api;

public interface ICancellableEvent {
    default void setCanceled(boolean canceled) {
        ((Event) this).canceled = canceled;
    }

    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
