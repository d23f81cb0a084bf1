// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.MutableComponent (SRG names): a literal or translatable text with a style.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Objects;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String m_6111_() {
        // Gives the bare key with its args unfilled; Minecraft gives the translated text and falls
        // back to the key only when no translation exists.
        return key != null ? key : text;
    }

    public MutableComponent m_130948_(Style newStyle) {
        style = newStyle;
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        return m_130948_(style.m_131157_(format));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key)
                && Arrays.equals(c.args, args) && c.style.equals(style);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style);
    }

    @Override
    public String toString() {
        return key != null ? "translation{key='" + key + "', args=" + Arrays.toString(args) + ", " + style + "}"
                : "literal{" + text + ", " + style + "}";
    }
}
