// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.Component (SRG names): a chat text.
package net.minecraft.network.chat;

public interface Component {
    /**
     * This stub gives a translatable text's key, where Minecraft resolves it through the current
     * language.
     */
    String m_6111_();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
