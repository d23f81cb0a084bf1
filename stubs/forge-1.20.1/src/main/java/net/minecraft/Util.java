// Stand-in for Minecraft 1.20.1 net.minecraft.Util (SRG names): small general helpers.
package net.minecraft;

import java.util.function.Consumer;

public class Util {
    public static <T> T m_137469_(T object, Consumer<? super T> initializer) {
        initializer.accept(object);
        return object;
    }
}
