// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.GameRenderer (SRG names): the game's own core shaders, which are not shipped here (none is loaded).
package net.minecraft.client.renderer;

public class GameRenderer {
    public static ShaderInstance m_172829_() {
        return null;
    }
}
