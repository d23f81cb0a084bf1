// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.EventBus: the event bus (listeners by event type and priority,
// cancellation, receiveCanceled).
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null && c != Object.class; c = statics ? null : c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
                if (annotation == null) {
                    continue;
                }
                if (Modifier.isStatic(method.getModifiers()) != statics || method.getParameterCount() != 1
                        || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    throw new IllegalArgumentException("Invalid @SubscribeEvent method " + method + " for " + target);
                }
                method.setAccessible(true);
                Object receiver = statics ? null : target;
                add(new Listener(method.getParameterTypes()[0], annotation.priority(), annotation.receiveCanceled(), event -> {
                    try {
                        method.invoke(receiver, event);
                    } catch (InvocationTargetException e) {
                        throw EventBus.<RuntimeException>sneaky(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }));
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge works out a lambda listener's event type when the listener is added. Here the type
        // stays null until Listener.handle learns it from the first failing cast, so until then
        // the lambda is called with every posted event.
        add(new Listener(null, EventPriority.NORMAL, false, (Consumer<Event>) consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType,
            Consumer<T> consumer) {
        add(new Listener(eventType, priority, receiveCancelled, (Consumer<Event>) consumer));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (listener.receiveCanceled || !event.isCanceled()) {
                listener.handle(event);
            }
        }
        return event.isCanceled();
    }

    private void add(Listener listener) {
        int index = 0;
        while (index < listeners.size() && listeners.get(index).priority.compareTo(listener.priority) <= 0) {
            index++;
        }
        listeners.add(index, listener);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneaky(Throwable throwable) throws E {
        throw (E) throwable;
    }

    private static final class Listener {
        // A lambda's event type is erased: it is learnt from the cast its first call with another event fails on.
        private Class<?> type;
        private final EventPriority priority;
        private final boolean receiveCanceled;
        private final Consumer<Event> handler;

        private Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> handler) {
            this.type = type;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.handler = handler;
        }

        private void handle(Event event) {
            if (type != null) {
                if (type.isInstance(event)) {
                    handler.accept(event);
                }
                return;
            }
            try {
                handler.accept(event);
            } catch (ClassCastException e) {
                StackTraceElement[] trace = e.getStackTrace();
                if (trace.length == 0 || !trace[0].getClassName().equals(Listener.class.getName())) {
                    throw e;
                }
                type = castTarget(e.getMessage());
            }
        }

        private Class<?> castTarget(String message) {
            String marker = " cannot be cast to class ";
            int start = message == null ? -1 : message.indexOf(marker);
            if (start < 0) {
                return null;
            }
            String name = message.substring(start + marker.length()).split(" ")[0];
            try {
                return Class.forName(name, false, handler.getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }
}
