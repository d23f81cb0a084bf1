/*
 * Particle render type, kept as one shared instance, that draws temporal glyphs through the
 * luminous shader. m_6505_ snapshots the GL blend, cull and depth-write state, the current shader,
 * and shader textures 0 and 1. It then switches to premultiplied blending with no depth writes and
 * no culling, sets the shader's time and screen uniforms, and starts a quad buffer. Between that
 * and m_6294_, requireSceneTexture may copy the main framebuffer's colour into a static texture on
 * slot 1, at most once per pass. m_6294_ draws and puts back every saved value, and
 * registerShaders discards the static texture whenever shaders reload.
 */
package net.quabedex.irons_chronomancy.client.particle;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.quabedex.irons_chronomancy.IronsChronomancy;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/** Particle render type that draws temporal glyphs with the luminous shader. */
public final class TemporalParticleRenderType implements ParticleRenderType {
    public static final TemporalParticleRenderType INSTANCE = new TemporalParticleRenderType();
    /**
     * Set by the registration callback. While it is null, the fallback shader is used and no
     * uniforms or scene copy happen.
     */
    private static ShaderInstance shader;
    /**
     * Static scene copy shared across passes; -1 means no texture exists yet. The size fields
     * record the storage last allocated for it.
     */
    private static int sceneTexture = -1;
    private static int sceneWidth;
    private static int sceneHeight;

    /**
     * Snapshot taken by m_6505_ and restored by m_6294_. These are fields on the single INSTANCE,
     * so a second m_6505_ before m_6294_ would overwrite them.
     */
    private boolean oldBlend;
    private boolean oldCull;
    private boolean oldDepthWrite;
    /**
     * Reset at the start of each pass, so the scene is copied at most once between m_6505_ and
     * m_6294_.
     */
    private boolean sceneCaptured;
    private int oldSrcRgb;
    private int oldDstRgb;
    private int oldSrcAlpha;
    private int oldDstAlpha;
    private int oldTexture0;
    private int oldTexture1;
    private int oldEquationRgb;
    private int oldEquationAlpha;
    private ShaderInstance oldShader;

    private TemporalParticleRenderType() {}

    public static void registerShaders(RegisterShadersEvent event) throws IOException {
        RenderSystem.assertOnRenderThread();
        // Reload uploads a fresh OpenGL object; the prior capture is stale even when dimensions match.
        if (sceneTexture >= 0) {
            TextureUtil.releaseTextureId(sceneTexture);
            sceneTexture = -1;
        }
        // A zero size forces the next requireSceneTexture to allocate storage and set filtering on
        // the newly generated texture.
        sceneWidth = sceneHeight = 0;
        INSTANCE.sceneCaptured = false;
        // The callback stores the shader once the event has built it; until then hasShader reports
        // false.
        event.registerShader(new ShaderInstance(event.getResourceProvider(), IronsChronomancy.id("temporal_luminous"),
                DefaultVertexFormat.f_85813_), value -> shader = value);
    }

    public static boolean hasShader() { return shader != null; }

    @Override
    public void m_6505_(BufferBuilder builder, TextureManager textures) {
        oldBlend = GL11.glIsEnabled(GL11.GL_BLEND);
        oldCull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        oldDepthWrite = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        oldEquationRgb = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
        oldEquationAlpha = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
        oldSrcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        oldDstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        oldSrcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        oldDstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        oldShader = RenderSystem.getShader();
        oldTexture0 = RenderSystem.getShaderTexture(0);
        oldTexture1 = RenderSystem.getShaderTexture(1);
        // Each pass starts without a scene copy, so requireSceneTexture captures the scene afresh.
        sceneCaptured = false;

        RenderSystem.enableBlend();
        RenderSystem.blendEquation(GL14.GL_FUNC_ADD);
        // Premultiplied-alpha blending.
        RenderSystem.blendFuncSeparate(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA,
                GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // With no depth writes, overlapping glyph quads blend instead of hiding one another, and
        // with culling off both faces show.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        // The supplier checks shader each time it is called, falling back to
        // GameRenderer.m_172829_() when none has loaded.
        RenderSystem.setShader(() -> shader != null ? shader : GameRenderer.m_172829_());
        RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
        if (shader != null) {
            // SceneValid starts at 0 each pass; only a successful requireSceneTexture sets it to
            // 1.
            shader.m_173356_("SceneValid").m_142617_(0);
            var minecraft = Minecraft.m_91087_();
            // Time is 0 when f_91073_ is null; otherwise it is (m_46467_() + m_91296_()) / 20, so
            // 200 and 0.5 give 10.025.
            shader.m_173356_("TemporalTime").m_5985_(minecraft.f_91073_ == null ? 0.0f
                    : (float) (((double) minecraft.f_91073_.m_46467_() + minecraft.m_91296_()) / 20.0d));
            // ScreenSize uses the same main-target dimensions that size the scene copy.
            shader.m_173356_("ScreenSize").m_7971_(minecraft.m_91385_().f_83915_, minecraft.m_91385_().f_83916_);
        }
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
    }

    /** Lazily copies the main framebuffer's colour into shader texture slot 1. */
    public static void requireSceneTexture() {
        // Returns early once the scene has been captured this pass, or when there is no shader to
        // read it.
        if (INSTANCE.sceneCaptured || shader == null) return;
        RenderSystem.assertOnRenderThread();
        RenderTarget target = Minecraft.m_91087_().m_91385_();
        // Skips a target with zero width or height, or one without a framebuffer id.
        if (target.f_83915_ < 1 || target.f_83916_ < 1 || target.f_83920_ <= 0) return;
        // Only copy while the main target is the bound framebuffer.
        if (GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING) != target.f_83920_) return;
        // Saves the active unit, the 2D binding on unit 0, the read framebuffer and its read
        // buffer. The copy below binds the scene texture on unit 0, and finally puts all of these
        // back on every exit path.
        int oldActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        int oldTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int oldReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int oldReadBuffer = GL11.glGetInteger(GL11.GL_READ_BUFFER);
        // Stays -1 until the target's own read buffer has been queried, so finally restores it
        // only after it was actually changed.
        int sourceReadBuffer = -1;
        try {
            // Generated once and reused across frames until a shader reload releases it.
            if (sceneTexture < 0) sceneTexture = TextureUtil.generateTextureId();
            // Storage is reallocated only when the size changes, as after a window resize or the
            // zeroed size left by a reload; otherwise the existing texture is just bound.
            if (sceneWidth != target.f_83915_ || sceneHeight != target.f_83916_) {
                // Allocate the texture storage at the new size.
                TextureUtil.prepareImage(sceneTexture, target.f_83915_, target.f_83916_);
                sceneWidth = target.f_83915_;
                sceneHeight = target.f_83916_;
                // Linear filtering, clamped to the edge.
                RenderSystem.bindTexture(sceneTexture);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            } else RenderSystem.bindTexture(sceneTexture);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.f_83920_);
            // An incomplete framebuffer aborts without marking the capture, so a later call in the
            // same pass can retry.
            if (GL30.glCheckFramebufferStatus(GL30.GL_READ_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) return;
            sourceReadBuffer = GL11.glGetInteger(GL11.GL_READ_BUFFER);
            GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
            // Copies the whole sceneWidth by sceneHeight area, starting at the target's origin,
            // into level 0 of the scene texture bound on unit 0.
            GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, sceneWidth, sceneHeight);
            // Slot 1 holds the scene until m_6294_ restores the texture saved at the start of the
            // pass.
            RenderSystem.setShaderTexture(1, sceneTexture);
            INSTANCE.sceneCaptured = true;
            shader.m_173356_("SceneValid").m_142617_(1);
        } finally {
            // The target's previous read buffer is restored while the target is still bound for
            // reading. Only then are the old read framebuffer and its own read buffer brought
            // back.
            if (sourceReadBuffer >= 0) {
                GL11.glReadBuffer(sourceReadBuffer);
            }
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, oldReadFramebuffer);
            GL11.glReadBuffer(oldReadBuffer);
            RenderSystem.bindTexture(oldTexture);
            RenderSystem.activeTexture(oldActiveTexture);
        }
    }

    @Override
    public void m_6294_(Tesselator tesselator) {
        // Restoration sits in finally, so the state saved by m_6505_ comes back even if sorting or
        // drawing throws.
        try {
            tesselator.m_85915_().m_277127_(VertexSorting.f_276450_);
            tesselator.m_85914_();
        } finally {
            RenderSystem.depthMask(oldDepthWrite);
            // Restores the RGB and alpha equations separately, matching the two values read in
            // m_6505_.
            GL20.glBlendEquationSeparate(oldEquationRgb, oldEquationAlpha);
            RenderSystem.blendFuncSeparate(oldSrcRgb, oldDstRgb, oldSrcAlpha, oldDstAlpha);
            if (oldBlend) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
            if (oldCull) RenderSystem.enableCull(); else RenderSystem.disableCull();
            RenderSystem.setShaderTexture(0, oldTexture0);
            RenderSystem.setShaderTexture(1, oldTexture1);
            // The shader that was in use before the pass is reinstated last, after its textures.
            RenderSystem.setShader(() -> oldShader);
        }
    }

    @Override
    public String toString() { return "CHRONOMANCY_LUMINOUS"; }
}
