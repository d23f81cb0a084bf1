// Stand-in for the NeoForge client's start and game loop: hidden GL window, client load, packets in, ticks, one frame.
package standin.neoforge;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.extensions.common.ClientExtensionsManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

import standin.gl.GlWindow;

public final class NeoForgeClient {
    public static final int WIDTH = 320;
    public static final int HEIGHT = 240;
    /** The colour the frame's target is cleared to before anything is drawn (the sky). */
    public static final float[] SKY = {0.47F, 0.65F, 1.0F, 1.0F};
    private static long window;

    private NeoForgeClient() {}

    /** Loads the mods as a client (once): a hidden GLFW window on Xvfb/Mesa, the main render target, renderers and client mod events. */
    public static synchronized Minecraft start() throws Exception {
        Minecraft mc = Minecraft.getInstance();
        if (window != 0L) return mc;
        NeoForgeHost.load(Dist.CLIENT);
        window = GlWindow.open(WIDTH, HEIGHT, "Minecraft* 1.21.1");
        mc.mainRenderTarget = new RenderTarget(WIDTH, HEIGHT);

        ClientExtensionsManager.init();
        mc.itemRenderer = new ItemRenderer();
        mc.particleEngine = new ParticleEngine(mc.level, mc.getTextureManager());
        mc.particleEngine.registerProviders();
        ModLoader.postEvent(new FMLClientSetupEvent());
        ModLoader.postEvent(new RegisterShadersEvent(NeoForgeClient::asset));
        EntityModelSet models = new EntityModelSet();
        models.onResourceManagerReload();
        mc.entityRenderDispatcher = new EntityRenderDispatcher(models);
        mc.entityRenderDispatcher.onResourceManagerReload();
        return mc;
    }

    /** The resource provider over the loaded mods' assets: assets/<namespace>/<path>. */
    private static Optional<Resource> asset(net.minecraft.resources.ResourceLocation location) {
        return NeoForgeHost.mods().stream()
                .map(mod -> mod.root().resolve("assets/" + location.getNamespace() + "/" + location.getPath()))
                .filter(Files::isRegularFile).findFirst().map(Resource::new);
    }

    /** The client joins the server level: a client level over the same registries, with the particle engine on it. */
    public static ClientLevel join(ServerLevel server) {
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel(server.dimension(), server.registryAccess());
        mc.particleEngine.setLevel(mc.level);
        return mc.level;
    }

    /** The client's copy of a server entity, as the spawn packet makes it: same id, uuid, place, rotation, equipment and spawn data. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> T spawn(T entity) {
        Minecraft mc = Minecraft.getInstance();
        Entity copy = entity instanceof Player player ? new RemotePlayer(mc.level, player.getScoreboardName())
                : entity.getType().create(mc.level);
        copy.setId(entity.getId());
        copy.setUUID(entity.getUUID());
        copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
        if (entity instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) {
            for (EquipmentSlot slot : EquipmentSlot.values()) livingCopy.setItemSlot(slot, living.getItemBySlot(slot).copy());
        }
        if (entity instanceof IEntityWithComplexSpawn complex) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), mc.level.registryAccess());
            complex.writeSpawnData(buffer);
            ((IEntityWithComplexSpawn) copy).readSpawnData(buffer);
        }
        mc.level.addFreshEntity(copy);
        if (entity instanceof Player && mc.player == null) mc.player = (Player) copy;
        return (T) copy;
    }

    /** The particles the server level sent, made on the client as the particle packet does (count 0: one with the speed as velocity). */
    public static void receiveParticles(ServerLevel server) {
        Minecraft mc = Minecraft.getInstance();
        for (ServerLevel.SentParticles sent : server.particles) {
            if (sent.count() == 0) {
                mc.particleEngine.createParticle(sent.options(), sent.x(), sent.y(), sent.z(),
                        sent.speed() * sent.dx(), sent.speed() * sent.dy(), sent.speed() * sent.dz());
            }
            for (int i = 0; i < sent.count(); i++) {
                mc.particleEngine.createParticle(sent.options(),
                        sent.x() + mc.level.random.nextGaussian() * sent.dx(), sent.y() + mc.level.random.nextGaussian() * sent.dy(),
                        sent.z() + mc.level.random.nextGaussian() * sent.dz(), mc.level.random.nextGaussian() * sent.speed(),
                        mc.level.random.nextGaussian() * sent.speed(), mc.level.random.nextGaussian() * sent.speed());
            }
        }
        server.particles.clear();
    }

    /** One client tick: the level's entities (through tickNonPassenger), the particles, then ClientTickEvent.Post. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        mc.level.tickEntities();
        mc.particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * Renders one frame into the main render target, seen from behind the player: clears it to the sky, draws each entity
     * through its renderer, then the particles, then posts the after-particles stage. Returns the vertices drawn per render type.
     */
    public static Map<String, List<BufferBuilder.Vertex>> renderFrame(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        mc.partialTick = partialTick;
        mc.getMainRenderTarget().clear(SKY[0], SKY[1], SKY[2], SKY[3]);
        Camera camera = new Camera();
        camera.setup(mc.level, mc.player, true, false, partialTick);
        Vec3 eye = camera.getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        PoseStack poseStack = new PoseStack();
        for (Entity entity : mc.level.entitiesForRendering()) {
            mc.getEntityRenderDispatcher().render(entity, Mth.lerp(partialTick, entity.xOld, entity.getX()) - eye.x,
                    Mth.lerp(partialTick, entity.yOld, entity.getY()) - eye.y, Mth.lerp(partialTick, entity.zOld, entity.getZ()) - eye.z,
                    Mth.lerp(partialTick, entity.yRotO, entity.getYRot()), partialTick, poseStack, buffers, 0xF000F0);
        }
        Map<String, List<BufferBuilder.Vertex>> drawn = new LinkedHashMap<>();
        buffers.buffers().forEach((type, buffer) -> {
            if (!buffer.vertices.isEmpty()) drawn.put(type.toString(), List.copyOf(buffer.vertices));
        });
        buffers.endBatch();
        mc.particleEngine.render(camera, partialTick);
        mc.particleEngine.drawn().forEach((type, vertices) -> drawn.put(type.toString(), vertices));
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES));
        return drawn;
    }
}
