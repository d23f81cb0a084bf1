/*
 * Two GL tests that each use a client started fresh by start(). The first checks that the mod's
 * shader is the one begin() installs, that it linked, and that its attributes, uniforms and
 * samplers are live. The second fixes a known GL state, then calls begin() and
 * requireSceneTexture() and posts the AFTER_PARTICLES stage in that order, checking the state
 * after each step.
 */
package net.quabedex.irons_chronomancy.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.quabedex.irons_chronomancy.client.particle.TemporalParticleRenderType;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;

import standin.neoforge.NeoForgeClient;

import static org.junit.jupiter.api.Assertions.*;

/** The luminous render type and its core shader, on a real GL context. */
@Tag("client")
class TemporalShaderTest {
    private Minecraft mc;

    @BeforeEach
    void start() throws Exception {
        mc = NeoForgeClient.start();
    }

    /** RegisterShadersEvent reaches the mod, which builds its core shader from its assets; it compiles and links on Mesa. */
    @Test
    void shaderRegistersAndCompiles() {
        assertTrue(TemporalParticleRenderType.hasShader());
        // begin() installs the render type's shader, which RenderSystem.getShader() then returns.
        TemporalParticleRenderType.INSTANCE.begin(Tesselator.getInstance(), mc.getTextureManager());
        ShaderInstance shader = RenderSystem.getShader();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES));
        assertEquals("irons_chronomancy:temporal_luminous", shader.getName());
        assertEquals(GL11.GL_TRUE, GL20.glGetProgrami(shader.getId(), GL20.GL_LINK_STATUS));
        // the particle format's attributes in order, and everything the render type sets is live in the program
        for (int i = 0; i < 4; i++) {
            String attribute = DefaultVertexFormat.PARTICLE.getElementAttributeNames().get(i);
            // glGetAttribLocation returns -1 for an attribute the program lacks or dropped as
            // unused, so each one must be active at its format index.
            assertEquals(i, GL20.glGetAttribLocation(shader.getId(), attribute), attribute);
        }
        for (String name : new String[] {"SceneValid", "TemporalTime", "ScreenSize", "ModelViewMat", "ProjMat", "FogStart", "FogEnd", "FogColor"}) {
            // getUniform gives null for a uniform the shader does not declare.
            assertNotNull(shader.getUniform(name), name);
        }
        for (String sampler : new String[] {"Sampler0", "Sampler1"}) {
            assertNotEquals(-1, GL20.glGetUniformLocation(shader.getId(), sampler), sampler);
        }
    }

    /** begin saves the GL state and sets its own; a refracting glyph copies the scene into Sampler1; the after-particles stage restores the state. */
    @Test
    void beginCapturesSceneAndStateIsRestored() {
        mc.getMainRenderTarget().clear(0.25F, 0.5F, 0.75F, 1.0F);
        // These settings differ from what begin() sets: blend off, culling and depth writes on, a
        // different blend function, and no shader. That way both its change and the later restore
        // can be observed.
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_CULL_FACE);
        GL11.glDepthMask(true);
        GL14.glBlendEquation(GL14.GL_MAX);
        GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        RenderSystem.setShaderTexture(1, 0);
        RenderSystem.setShader(() -> null);

        TemporalParticleRenderType.INSTANCE.begin(Tesselator.getInstance(), mc.getTextureManager());
        ShaderInstance shader = RenderSystem.getShader();
        assertTrue(GL11.glIsEnabled(GL11.GL_BLEND));
        assertFalse(GL11.glIsEnabled(GL11.GL_CULL_FACE));
        assertFalse(GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK));
        assertEquals(GL11.GL_ONE, GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB));
        assertEquals(GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA));
        // SceneValid stays 0 until the scene is copied, and ScreenSize's first component is the
        // window width.
        assertEquals(0, shader.getUniform("SceneValid").getIntBuffer().get(0));
        assertEquals(NeoForgeClient.WIDTH, shader.getUniform("ScreenSize").getFloatBuffer().get(0));

        // This copies the current frame into a texture bound to unit 1 and sets SceneValid to 1.
        TemporalParticleRenderType.requireSceneTexture();
        int scene = RenderSystem.getShaderTexture(1);
        assertNotEquals(0, scene);
        assertEquals(1, shader.getUniform("SceneValid").getIntBuffer().get(0));
        ByteBuffer pixels = BufferUtils.createByteBuffer(NeoForgeClient.WIDTH * NeoForgeClient.HEIGHT * 4);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, scene);
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        // This is the byte offset of the middle pixel: row HEIGHT/2, column WIDTH/2, four bytes
        // per pixel. For example, a 4 by 2 image gives (1 * 4 + 2) * 4 = 24.
        int center = (NeoForgeClient.HEIGHT / 2 * NeoForgeClient.WIDTH + NeoForgeClient.WIDTH / 2) * 4;
        // The clear colour 0.25, 0.5, 0.75 times 255 gives 63.75, 127.5 and 191.25, so the bytes
        // are 64, 128 and 191 within 1. The & 255 turns the signed byte into 0 to 255.
        assertEquals(64, pixels.get(center) & 255, 1);
        assertEquals(128, pixels.get(center + 1) & 255, 1);
        assertEquals(191, pixels.get(center + 2) & 255, 1);

        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES));
        // Every value now matches what was set before begin(), including the MAX blend equation,
        // texture unit 1 at 0 and the null shader.
        assertFalse(GL11.glIsEnabled(GL11.GL_BLEND));
        assertTrue(GL11.glIsEnabled(GL11.GL_CULL_FACE));
        assertTrue(GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK));
        assertEquals(GL14.GL_MAX, GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB));
        assertEquals(GL11.GL_SRC_ALPHA, GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB));
        assertEquals(GL11.GL_ZERO, GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA));
        assertEquals(0, RenderSystem.getShaderTexture(1));
        assertNull(RenderSystem.getShader());
    }
}
