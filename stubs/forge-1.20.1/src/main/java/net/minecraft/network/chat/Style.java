// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.Style (SRG names): an immutable text style (colour and formats).
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import net.minecraft.ChatFormatting;

public class Style {
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class));
    private final Integer color;
    private final Set<ChatFormatting> formats;

    private Style(Integer color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    public Style m_178520_(int rgb) {
        return new Style(rgb, formats);
    }

    public Style m_131157_(ChatFormatting formatting) {
        if (formatting == ChatFormatting.RESET) {
            return f_131099_;
        }
        if (formatting.m_126665_() != null) {
            return m_178520_(formatting.m_126665_());
        }
        Set<ChatFormatting> added = EnumSet.copyOf(formats);
        added.add(formatting);
        return new Style(color, added);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && s.formats.equals(formats);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, formats);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", formats=" + formats + "}";
    }
}
