// Stand-in for Minecraft 1.20.1 net.minecraft.util.LazyLoadedValue (SRG names): a value computed on first use.
package net.minecraft.util;

import java.util.function.Supplier;

public class LazyLoadedValue<T> {
    private Supplier<T> factory;
    private T value;

    public LazyLoadedValue(Supplier<T> factory) {
        this.factory = factory;
    }

    /**
     * This stub has no locking, so two threads may each run the factory. Minecraft memoizes
     * through Guava.
     */
    public T m_13971_() {
        if (factory != null) {
            value = factory.get();
            factory = null;
        }
        return value;
    }
}
