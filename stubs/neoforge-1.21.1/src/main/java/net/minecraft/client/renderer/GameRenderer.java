// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.GameRenderer: the game's own core shaders, which are not shipped here (none is loaded).
package net.minecraft.client.renderer;

public class GameRenderer {
    public static ShaderInstance getParticleShader() {
        return null;
    }
}
