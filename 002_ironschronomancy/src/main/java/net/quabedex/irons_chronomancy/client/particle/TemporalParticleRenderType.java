/*
 * Draws particle quads with a custom luminous shader, premultiplied-alpha blending and, when
 * possible, a copy of the current scene as a second texture. registerShaders runs on shader
 * reload: it frees the cached scene copy and stores the new shader in a static field. begin saves
 * the GL state it changes into INSTANCE's fields, then sets its own state and uniforms.
 * requireSceneTexture may copy the main framebuffer at most once per begin. The after-particles
 * stage event restores the saved state. The single INSTANCE's saved fields are only meaningful
 * between begin and that restore.
 */
package net.quabedex.irons_chronomancy.client.particle;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.quabedex.irons_chronomancy.IronsChronomancy;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * No bus is named, so the default game bus delivers RenderLevelStageEvent to afterParticles.
 */
@EventBusSubscriber(modid = IronsChronomancy.MOD_ID, value = Dist.CLIENT)
public final class TemporalParticleRenderType implements ParticleRenderType {
    public static final TemporalParticleRenderType INSTANCE = new TemporalParticleRenderType();
    /**
     * Null until the reload callback runs. begin then falls back to the vanilla particle shader
     * and skips all uniforms.
     */
    private static ShaderInstance shader;
    /**
     * −1 means no GL texture exists yet. A size of 0 forces the next capture to reallocate.
     */
    private static int sceneTexture = -1;
    private static int sceneWidth;
    private static int sceneHeight;

    private boolean oldBlend;
    private boolean oldCull;
    private boolean oldDepthWrite;
    /**
     * Reset by begin, so the scene is copied at most once per particle pass.
     */
    private boolean sceneCaptured;
    /**
     * Set by begin and cleared by the restore, so saved state is put back exactly once.
     */
    private boolean active;
    private int oldSrcRgb;
    private int oldDstRgb;
    private int oldSrcAlpha;
    private int oldDstAlpha;
    private int oldTexture0;
    private int oldTexture1;
    private int oldEquationRgb;
    private int oldEquationAlpha;
    private ShaderInstance oldShader;

    private TemporalParticleRenderType() {
    }

    public static void registerShaders(RegisterShadersEvent event) throws IOException {
        RenderSystem.assertOnRenderThread();
        // A reload can change GL resources, so the old copy is freed. Zeroing the size makes the
        // next capture allocate a fresh texture.
        if (sceneTexture >= 0) {
            TextureUtil.releaseTextureId(sceneTexture);
            sceneTexture = -1;
        }
        sceneHeight = 0;
        sceneWidth = 0;
        INSTANCE.sceneCaptured = false;
        event.registerShader(new ShaderInstance(
                event.getResourceProvider(),
                IronsChronomancy.id("temporal_luminous"),
                DefaultVertexFormat.PARTICLE
        ), shader -> TemporalParticleRenderType.shader = shader);
    }

    public static boolean hasShader() {
        return shader != null;
    }

    @Override
    public BufferBuilder begin(Tesselator tesselator, TextureManager textures) {
        active = true;
        // Raw GL queries capture what the previous pass left bound, which finishState puts back
        // afterwards.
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
        sceneCaptured = false;

        RenderSystem.enableBlend();
        // Premultiplied-alpha blending.
        RenderSystem.blendEquation(GL14.GL_FUNC_ADD);
        // Premultiplied: result = src + dst×(1−srcAlpha). A texel with colour 0.3 and alpha 0 adds
        // light; one with alpha 1 replaces what is behind it.
        RenderSystem.blendFuncSeparate(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Depth writes are off so overlapping translucent quads do not hide each other.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(() -> shader != null ? shader : GameRenderer.getParticleShader());
        RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);

        if (shader != null) {
            // 0 tells the shader that texture 1 holds no scene yet. It becomes 1 only after a
            // successful copy.
            shader.safeGetUniform("SceneValid").set(0);
            Minecraft mc = Minecraft.getInstance();
            // Seconds of game time: ticks plus the partial tick, divided by 20 ticks per second.
            // For example, tick 200 with partial 0.5 gives 10.025. It is 0 with no level loaded.
            shader.safeGetUniform("TemporalTime").set(mc.level == null ? 0.0F
                    : (float) (((double) mc.level.getGameTime() + mc.getTimer().getGameTimeDeltaPartialTick(true)) / 20.0));
            shader.safeGetUniform("ScreenSize").set(mc.getMainRenderTarget().width, mc.getMainRenderTarget().height);
        }
        return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
    }

    public static void requireSceneTexture() {
        // Returns early once captured, or when there is no shader to read the copy.
        if (INSTANCE.sceneCaptured || shader == null) return;
        RenderSystem.assertOnRenderThread();
        RenderTarget source = Minecraft.getInstance().getMainRenderTarget();
        if (source.width < 1 || source.height < 1 || source.frameBufferId <= 0) return;
        // Copying while another framebuffer is bound would read the wrong image.
        if (GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING) != source.frameBufferId) {
            // Only capture while the main render target is bound.
            return;
        }
        // Active unit, 2D binding, read framebuffer and read buffer are saved here and restored in
        // finally, whatever path exits the try.
        int oldActive = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        int oldBinding = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int oldReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int oldReadBuffer = GL11.glGetInteger(GL11.GL_READ_BUFFER);
        // −1 tells finally the source's read buffer was never changed.
        int sourceReadBuffer = -1;
        try {
            if (sceneTexture < 0) {
                sceneTexture = TextureUtil.generateTextureId();
            }
            // Reallocated only on a size change, such as a window resize from 1920×1080 to
            // 1280×720. Linear filtering and edge clamping are set once per allocation.
            if (sceneWidth != source.width || sceneHeight != source.height) {
                TextureUtil.prepareImage(sceneTexture, source.width, source.height);
                sceneWidth = source.width;
                sceneHeight = source.height;
                RenderSystem.bindTexture(sceneTexture);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            } else {
                RenderSystem.bindTexture(sceneTexture);
            }
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source.frameBufferId);
            if (GL30.glCheckFramebufferStatus(GL30.GL_READ_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
                // An incomplete framebuffer leaves SceneValid at 0 and the scene uncaptured.
                return;
            }
            sourceReadBuffer = GL11.glGetInteger(GL11.GL_READ_BUFFER);
            GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
            // Copies the whole target, from its lower-left corner, into mip level 0.
            GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, sceneWidth, sceneHeight);
            // Slot 1 feeds the shader's second sampler. finishState puts back the previous slot-1
            // texture.
            RenderSystem.setShaderTexture(1, sceneTexture);
            INSTANCE.sceneCaptured = true;
            shader.safeGetUniform("SceneValid").set(1);
        } finally {
            // Read buffer is per-framebuffer state, so the source's setting is restored while it
            // is still bound, and then the old framebuffer's.
            if (sourceReadBuffer >= 0) GL11.glReadBuffer(sourceReadBuffer);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, oldReadFramebuffer);
            GL11.glReadBuffer(oldReadBuffer);
            RenderSystem.bindTexture(oldBinding);
            RenderSystem.activeTexture(oldActive);
        }
    }

    public static void restoreStateIfActive() {
        // Makes repeated calls harmless. The stage event fires every frame even when begin never
        // ran.
        if (!INSTANCE.active) return;
        INSTANCE.active = false;
        INSTANCE.finishState();
    }

    // 1.21's ParticleRenderType has no end(): the particle pass ends at NeoForge's after-particles stage.
    @SubscribeEvent
    public static void afterParticles(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) restoreStateIfActive();
    }

    private void finishState() {
        RenderSystem.depthMask(oldDepthWrite);
        // Raw GL is used because the saved values are separate RGB and alpha equations.
        GL20.glBlendEquationSeparate(oldEquationRgb, oldEquationAlpha);
        RenderSystem.blendFuncSeparate(oldSrcRgb, oldDstRgb, oldSrcAlpha, oldDstAlpha);
        if (oldBlend) RenderSystem.enableBlend();
        else RenderSystem.disableBlend();
        if (oldCull) RenderSystem.enableCull();
        else RenderSystem.disableCull();
        RenderSystem.setShaderTexture(0, oldTexture0);
        RenderSystem.setShaderTexture(1, oldTexture1);
        // The supplier hands back the shader that was active before begin.
        RenderSystem.setShader(() -> oldShader);
    }

    @Override
    public boolean isTranslucent() {
        // Reports the quads as translucent, matching the blending that begin enables.
        return true;
    }

    @Override
    public String toString() {
        return "CHRONOMANCY_LUMINOUS";
    }
}
