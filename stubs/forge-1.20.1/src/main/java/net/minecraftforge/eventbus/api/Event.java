// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.api.Event: base of every posted event; cancellable when its class
// (or a superclass) carries @Cancelable.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public Event() {
    }

    public boolean isCancelable() {
        for (Class<?> c = getClass(); c != Event.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(Cancelable.class)) {
                return true;
            }
        }
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Cannot cancel " + getClass().getName());
        }
        canceled = cancel;
    }
}
