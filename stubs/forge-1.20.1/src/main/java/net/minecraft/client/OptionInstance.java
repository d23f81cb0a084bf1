// Stand-in for Minecraft 1.20.1 net.minecraft.client.OptionInstance (SRG names): one option's current value.
package net.minecraft.client;

public class OptionInstance<T> {
    private final T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T m_231551_() {
        return value;
    }
}
