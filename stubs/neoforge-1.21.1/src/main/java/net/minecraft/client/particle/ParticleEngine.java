// Stand-in for Minecraft 1.21.1 (NeoForge) net.minecraft.client.particle.ParticleEngine: makes, ticks and renders the client's particles.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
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
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleGroup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

import standin.neoforge.NeoForgeHost;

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

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
        particlesToAdd.clear();
        trackedParticleCounts.clear();
    }

    /** Posts the provider registration to the mods, then loads each sprite-set type's sprite list and stitches the atlas. */
    public void registerProviders() throws IOException {
        // No vanilla particle providers are registered, unlike in Minecraft, so only types that
        // mods register through this event can be created.
        RegisterParticleProvidersEvent event = new RegisterParticleProvidersEvent(this);
        NeoForgeHost.mods().forEach(mod -> mod.bus().post(event));
        Map<ResourceLocation, List<ResourceLocation>> lists = new HashMap<>();
        Map<ResourceLocation, int[]> sizes = new LinkedHashMap<>();
        for (ResourceLocation type : spriteSets.keySet()) {
            List<ResourceLocation> names = new ArrayList<>();
            try (InputStream in = open(type.getNamespace(), "particles/" + type.getPath() + ".json")) {
                for (JsonElement texture : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("textures")) {
                    ResourceLocation name = ResourceLocation.parse(texture.getAsString());
                    names.add(name);
                    sizes.put(name, pngSize(name));
                }
            }
            lists.put(type, names);
        }
        textureAtlas.stitch(sizes);
        textureManager.register(TextureAtlas.LOCATION_PARTICLES, textureAtlas);
        lists.forEach((type, names) -> spriteSets.get(type).sprites = names.stream().map(textureAtlas::getSprite).toList());
    }

    private static int[] pngSize(ResourceLocation sprite) throws IOException {
        try (DataInputStream in = new DataInputStream(open(sprite.getNamespace(), "textures/particle/" + sprite.getPath() + ".png"))) {
            in.skipNBytes(16);
            return new int[] {in.readInt(), in.readInt()};
        }
    }

    private static InputStream open(String namespace, String path) throws IOException {
        // Assets are read from the system class path, not through a resource manager, so resource
        // packs can't replace them as they can in Minecraft.
        InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + namespace + "/" + path);
        if (in == null) throw new IOException("missing assets/" + namespace + "/" + path);
        return in;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = new MutableSpriteSet();
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        spriteSets.put(id, sprites);
        providers.put(id, registration.create(sprites));
    }

    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Particle particle = makeParticle(options, x, y, z, xd, yd, zd);
        if (particle != null) particlesToAdd.add(particle);
        return particle;
    }

    @SuppressWarnings("unchecked")
    private <T extends ParticleOptions> Particle makeParticle(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()));
        return provider == null ? null : provider.createParticle(options, level, x, y, z, xd, yd, zd);
    }

    public void tick() {
        particles.values().forEach(queue -> queue.removeIf(particle -> {
            particle.tick();
            if (particle.isAlive()) return false;
            particle.getParticleGroup().ifPresent(group -> trackedParticleCounts.merge(group, -1, Integer::sum));
            return true;
        }));
        for (Particle particle; (particle = particlesToAdd.poll()) != null; ) {
            ParticleGroup group = particle.getParticleGroup().orElse(null);
            // Group limits are checked and counted here, when a queued particle is moved in during
            // tick. Minecraft checks and counts them when the particle is first added.
            if (group != null && trackedParticleCounts.getOrDefault(group, 0) >= group.getLimit()) continue;
            if (group != null) trackedParticleCounts.merge(group, 1, Integer::sum);
            // Each render type's queue is unbounded here, where Minecraft keeps at most 16384
            // particles per type and drops the oldest.
            particles.computeIfAbsent(particle.getRenderType(), type -> new ArrayDeque<>()).add(particle);
        }
    }

    /** Draws each render type's particles between its begin and the upload of its mesh; keeps what was drawn per type. */
    public void render(Camera camera, float partialTick) {
        drawn.clear();
        particles.forEach((type, queue) -> {
            if (queue.isEmpty()) return;
            BufferBuilder buffer = type.begin(Tesselator.getInstance(), textureManager);
            if (buffer == null) return;
            for (Particle particle : queue) particle.render(buffer, camera, partialTick);
            // The drawn record exists only in this stub; Minecraft keeps no copy of the vertices
            // it rendered.
            drawn.put(type, List.copyOf(buffer.vertices));
            MeshData mesh = buffer.build();
            if (mesh != null) BufferUploader.drawWithShader(mesh);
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
        public TextureAtlasSprite get(int age, int lifetime) {
            return sprites.get(age * (sprites.size() - 1) / lifetime);
        }
    }
}
