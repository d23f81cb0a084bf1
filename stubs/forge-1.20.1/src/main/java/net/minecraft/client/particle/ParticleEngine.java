// Stand-in for Minecraft 1.20.1 (Forge) net.minecraft.client.particle.ParticleEngine (SRG names): makes, ticks and renders the client's particles.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleGroup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;

import standin.forge.ForgeClient;

public class ParticleEngine {
    private ClientLevel level;
    private final TextureManager textureManager;
    private final TextureAtlas textureAtlas = new TextureAtlas();
    private final Map<ResourceLocation, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ResourceLocation, MutableSpriteSet> spriteSets = new LinkedHashMap<>();
    private final Map<ParticleRenderType, Queue<Particle>> particles = new LinkedHashMap<>();
    private final Queue<Particle> particlesToAdd = new ArrayDeque<>();
    private final Map<ParticleGroup, Integer> trackedParticleCounts = new HashMap<>();
    private final Map<ParticleRenderType, List<BufferBuilder.Vertex>> drawn = new LinkedHashMap<>();

    public ParticleEngine(ClientLevel level, TextureManager textureManager) {
        this.level = level;
        this.textureManager = textureManager;
    }

    public void m_107342_(ClientLevel level) {
        this.level = level;
        particles.clear();
        particlesToAdd.clear();
        trackedParticleCounts.clear();
    }

    // Posts the provider registration to the mods, then loads each sprite-set type's sprite list and stitches the atlas
    public void registerProviders() throws IOException {
        ForgeClient.postToMods(new RegisterParticleProvidersEvent(this));
        Map<ResourceLocation, List<ResourceLocation>> lists = new HashMap<>();
        Map<ResourceLocation, int[]> sizes = new LinkedHashMap<>();
        for (ResourceLocation type : spriteSets.keySet()) {
            List<ResourceLocation> names = new ArrayList<>();
            try (InputStream in = open(type.m_135827_(), "particles/" + type.m_135815_() + ".json")) {
                for (JsonElement texture : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("textures")) {
                    ResourceLocation name = new ResourceLocation(texture.getAsString());
                    names.add(name);
                    sizes.put(name, pngSize(name));
                }
            }
            lists.put(type, names);
        }
        textureAtlas.stitch(sizes);
        textureManager.m_118495_(TextureAtlas.f_118260_, textureAtlas);
        lists.forEach((type, names) -> spriteSets.get(type).sprites = names.stream().map(textureAtlas::m_118316_).toList());
    }

    private static int[] pngSize(ResourceLocation sprite) throws IOException {
        try (DataInputStream in = new DataInputStream(open(sprite.m_135827_(), "textures/particle/" + sprite.m_135815_() + ".png"))) {
            in.skipNBytes(16);
            return new int[] {in.readInt(), in.readInt()};
        }
    }

    private static InputStream open(String namespace, String path) throws IOException {
        InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + namespace + "/" + path);
        if (in == null) throw new IOException("missing assets/" + namespace + "/" + path);
        return in;
    }

    public <T extends ParticleOptions> void m_107378_(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = new MutableSpriteSet();
        ResourceLocation id = BuiltInRegistries.f_257034_.m_7981_(type);
        spriteSets.put(id, sprites);
        providers.put(id, registration.create(sprites));
    }

    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Particle particle = makeParticle(options, x, y, z, xd, yd, zd);
        if (particle != null) particlesToAdd.add(particle);
        return particle;
    }

    @SuppressWarnings("unchecked")
    private <T extends ParticleOptions> Particle makeParticle(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(BuiltInRegistries.f_257034_.m_7981_(options.m_6012_()));
        return provider == null ? null : provider.m_6966_(options, level, x, y, z, xd, yd, zd);
    }

    public void m_107388_() {
        particles.values().forEach(queue -> queue.removeIf(particle -> {
            particle.m_5989_();
            if (particle.m_107276_()) return false;
            particle.m_142654_().ifPresent(group -> trackedParticleCounts.merge(group, -1, Integer::sum));
            return true;
        }));
        for (Particle particle; (particle = particlesToAdd.poll()) != null; ) {
            ParticleGroup group = particle.m_142654_().orElse(null);
            // Group limits are checked and counted here only as the queue drains, whereas
            // Minecraft checks and counts them when the particle is added, so there the group
            // count rises at once.
            if (group != null && trackedParticleCounts.getOrDefault(group, 0) >= group.m_175819_()) continue;
            if (group != null) trackedParticleCounts.merge(group, 1, Integer::sum);
            // Each render type's queue here is unbounded, unlike Minecraft's, which is an evicting
            // queue of 16384 that drops the oldest particle when full.
            particles.computeIfAbsent(particle.m_7556_(), type -> new ArrayDeque<>()).add(particle);
        }
    }

    // Draws each render type's particles between its begin and its end (which draws the builder); keeps what was drawn per type
    public void render(Camera camera, float partialTick) {
        drawn.clear();
        particles.forEach((type, queue) -> {
            if (queue.isEmpty()) return;
            RenderSystem.setShader(GameRenderer::m_172829_);
            Tesselator tesselator = Tesselator.m_85913_();
            BufferBuilder builder = tesselator.m_85915_();
            type.m_6505_(builder, textureManager);
            for (Particle particle : queue) particle.m_5744_(builder, camera, partialTick);
            drawn.put(type, List.copyOf(builder.vertices));
            type.m_6294_(tesselator);
        });
    }

    public Map<ParticleRenderType, List<BufferBuilder.Vertex>> drawn() {
        return drawn;
    }

    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    static class MutableSpriteSet implements SpriteSet {
        private List<TextureAtlasSprite> sprites = List.of();

        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime) {
            return sprites.get(age * (sprites.size() - 1) / lifetime);
        }
    }
}
