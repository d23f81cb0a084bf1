// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.systems.RenderSystem (unobfuscated there): the render state, issued as real OpenGL calls on the current context.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;

public final class RenderSystem {
    private static ShaderInstance shader;
    private static final int[] shaderTextures = new int[12];

    private RenderSystem() {}

    /**
     * Passes on any thread that has a current GLFW context, unlike Minecraft, which checks for the
     * render thread itself.
     */
    public static void assertOnRenderThread() {
        if (GLFW.glfwGetCurrentContext() == 0L) throw new IllegalStateException("Rendersystem called from wrong thread");
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    /**
     * Calls the supplier at once on every thread, where Minecraft queues the call when it comes
     * from off the render thread.
     */
    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static int getShaderTexture(int unit) {
        return shaderTextures[unit];
    }

    public static void setShaderTexture(int unit, int textureId) {
        shaderTextures[unit] = textureId;
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        shaderTextures[unit] = Minecraft.m_91087_().m_91097_().m_118506_(texture).m_117963_();
    }

    public static void enableBlend() {
        GL11.glEnable(GL11.GL_BLEND);
    }

    public static void disableBlend() {
        GL11.glDisable(GL11.GL_BLEND);
    }

    public static void blendEquation(int mode) {
        GL14.glBlendEquation(mode);
    }

    public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        GL14.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }

    public static void depthMask(boolean write) {
        GL11.glDepthMask(write);
    }

    public static void enableCull() {
        GL11.glEnable(GL11.GL_CULL_FACE);
    }

    public static void disableCull() {
        GL11.glDisable(GL11.GL_CULL_FACE);
    }

    public static void activeTexture(int unit) {
        GL13.glActiveTexture(unit);
    }

    public static void bindTexture(int texture) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }
}
