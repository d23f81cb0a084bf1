package net.quabedex.irons_chronomancy.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;

import java.nio.ByteBuffer;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.quabedex.irons_chronomancy.client.particle.TemporalParticleRenderType;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;

import standin.forge.ForgeClient;

import static org.junit.jupiter.api.Assertions.*;

/** The luminous render type and its core shader, on a real GL context. */
@Tag("client")
class TemporalShaderTest {
    private static final int W = ForgeClient.WIDTH, H = ForgeClient.HEIGHT;
    private Minecraft mc;
    private final Tesselator tesselator = Tesselator.m_85913_();

    @BeforeEach
    void start() throws Exception {
        mc = ForgeClient.start();
    }

    /** Draws one glyph quad and ends the pass (the draw applies the shader: program, samplers, uniforms); returns the program in use. */
    private int drawQuadAndEnd() {
        BufferBuilder builder = tesselator.m_85915_();
        for (int i = 0; i < 4; i++) builder.m_5483_(i & 1, i >> 1, -2).m_7421_(0, 0).m_85950_(1, 1, 1, 1).m_7120_(0, 0).m_5752_();
        TemporalParticleRenderType.INSTANCE.m_6294_(tesselator);
        // An empty builder afterwards shows that ending the pass drew and consumed the quad.
        assertTrue(builder.vertices.isEmpty());
        return GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
    }

    /** RegisterShadersEvent reaches the mod, which builds its core shader from its assets; it compiles and links on Mesa. */
    @Test
    void shaderRegistersAndCompiles() {
        assertTrue(TemporalParticleRenderType.hasShader());
        TemporalParticleRenderType.INSTANCE.m_6505_(tesselator.m_85915_(), mc.m_91097_());
        assertNotNull(RenderSystem.getShader());
        int program = drawQuadAndEnd();
        assertEquals(GL11.GL_TRUE, GL20.glGetProgrami(program, GL20.GL_LINK_STATUS));
        // the particle format's attributes in order, and everything the render type sets is live in the program
        List<String> attributes = DefaultVertexFormat.f_85813_.m_166911_();
        // The render type's vertex format binds its first four attributes to locations 0 to 3, in
        // format order.
        for (int i = 0; i < 4; i++) assertEquals(i, GL20.glGetAttribLocation(program, attributes.get(i)), attributes.get(i));
        for (String name : new String[] {"SceneValid", "TemporalTime", "ScreenSize", "ModelViewMat", "ProjMat", "FogStart",
                "FogEnd", "FogColor", "Sampler0", "Sampler1"}) {
            assertNotEquals(-1, GL20.glGetUniformLocation(program, name), name);
        }
    }

    /** begin saves the GL state and sets its own; a refracting glyph copies the scene into Sampler1; end draws and restores the state. */
    @Test
    void beginCapturesSceneAndEndRestoresState() {
        // Every state below is set to a non-default value, so the restore checks at the end can
        // tell restoring apart from resetting.
        mc.m_91385_().m_83931_(0.25F, 0.5F, 0.75F, 1.0F);
        mc.m_91385_().m_83954_(false);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_CULL_FACE);
        GL11.glDepthMask(true);
        GL14.glBlendEquation(GL14.GL_MAX);
        GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        RenderSystem.setShaderTexture(1, 0);
        RenderSystem.setShader(() -> null);

        TemporalParticleRenderType.INSTANCE.m_6505_(tesselator.m_85915_(), mc.m_91097_());
        assertTrue(GL11.glIsEnabled(GL11.GL_BLEND));
        assertFalse(GL11.glIsEnabled(GL11.GL_CULL_FACE));
        assertFalse(GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK));
        assertEquals(GL11.GL_ONE, GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB));
        assertEquals(GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA));

        TemporalParticleRenderType.requireSceneTexture();
        int scene = RenderSystem.getShaderTexture(1);
        assertNotEquals(0, scene);
        ByteBuffer pixels = BufferUtils.createByteBuffer(W * H * 4);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, scene);
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        int center = (H / 2 * W + W / 2) * 4;
        // The clear colour 0.25, 0.5, 0.75 reads back as 64, 128, 191 (0.25 * 255 = 63.75); the
        // delta of 1 allows for rounding.
        assertEquals(64, pixels.get(center) & 255, 1);
        assertEquals(128, pixels.get(center + 1) & 255, 1);
        assertEquals(191, pixels.get(center + 2) & 255, 1);

        int program = drawQuadAndEnd();
        // the draw uploaded the uniforms the pass set: a valid scene and the target's size
        assertEquals(1, GL20.glGetUniformi(program, GL20.glGetUniformLocation(program, "SceneValid")));
        // glGetUniformf returns the first component, so this checks the width only.
        assertEquals(W, GL20.glGetUniformf(program, GL20.glGetUniformLocation(program, "ScreenSize")));
        assertFalse(GL11.glIsEnabled(GL11.GL_BLEND));
        assertTrue(GL11.glIsEnabled(GL11.GL_CULL_FACE));
        assertTrue(GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK));
        // Every value set before begin is back after end, including the MAX equation, an unbound
        // Sampler1 and no shader.
        assertEquals(GL14.GL_MAX, GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB));
        assertEquals(GL11.GL_SRC_ALPHA, GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB));
        assertEquals(GL11.GL_ZERO, GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA));
        assertEquals(0, RenderSystem.getShaderTexture(1));
        assertNull(RenderSystem.getShader());
    }
}
