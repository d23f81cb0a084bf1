// Stand-in for the Forge 1.20.1 client's start and game loop: hidden GL window, client mod events, packets in, ticks, one frame.
package standin.forge;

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
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import standin.gl.GlWindow;

public final class ForgeClient {
    public static final int WIDTH = 320;
    public static final int HEIGHT = 240;
    // The colour the frame's target is cleared to before anything is drawn (the sky)
    public static final float[] SKY = {0.47F, 0.65F, 1.0F, 1.0F};
    private static long window;
    private static List<ForgeHost.LoadedMod> mods;

    private ForgeClient() {}

    // Loads the mods as a client (once): a hidden GLFW window on Xvfb/Mesa, the main render target, renderers and the
    // client mod events in Forge's order (particle providers, client setup, shaders, layer definitions, renderers, layers)
    public static synchronized Minecraft start() throws Exception {
        Minecraft mc = Minecraft.m_91087_();
        if (window != 0L) return mc;
        mods = ForgeHost.load(Dist.CLIENT);
        window = GlWindow.open(WIDTH, HEIGHT, "Minecraft* 1.20.1");
        mc.mainRenderTarget = new RenderTarget(WIDTH, HEIGHT);

        mc.itemRenderer = new ItemRenderer();
        mc.f_91061_ = new ParticleEngine(mc.f_91073_, mc.m_91097_());
        mc.f_91061_.registerProviders();
        postToMods(new FMLClientSetupEvent());
        postToMods(new RegisterShadersEvent(ForgeClient::asset));
        EntityModelSet models = new EntityModelSet();
        models.m_6213_();
        mc.entityRenderDispatcher = new EntityRenderDispatcher(models);
        mc.entityRenderDispatcher.m_6213_();
        return mc;
    }

    // Posts an event on each loaded mod's bus
    public static <E extends Event> E postToMods(E event) {
        for (ForgeHost.LoadedMod mod : mods) mod.bus().post(event);
        return event;
    }

    // The resource provider over the loaded mods' assets: assets/<namespace>/<path>
    private static Optional<Resource> asset(ResourceLocation location) {
        return mods.stream().map(mod -> mod.root().resolve("assets/" + location.m_135827_() + "/" + location.m_135815_()))
                .filter(Files::isRegularFile).findFirst().map(Resource::new);
    }

    // The client joins the server level: a client level over the same registries, with the particle engine on it
    public static ClientLevel join(ServerLevel server) {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = new ClientLevel(server.m_46472_(), server.m_9598_());
        mc.f_91061_.m_107342_(mc.f_91073_);
        return mc.f_91073_;
    }

    // The client's copy of a server entity, as the spawn packet makes it: same id, uuid, place, rotation, equipment and spawn data
    @SuppressWarnings("unchecked")
    public static <T extends Entity> T spawn(T entity) {
        Minecraft mc = Minecraft.m_91087_();
        Entity copy = entity instanceof Player player ? new RemotePlayer(mc.f_91073_, player.m_6302_())
                : entity.m_6095_().m_20615_(mc.f_91073_);
        copy.m_20234_(entity.m_19879_());
        copy.m_20084_(entity.m_20148_());
        copy.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
        if (entity instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) {
            for (EquipmentSlot slot : EquipmentSlot.values()) livingCopy.m_8061_(slot, living.m_6844_(slot).m_41777_());
        }
        if (entity instanceof IEntityAdditionalSpawnData additional) {
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
            additional.writeSpawnData(buffer);
            ((IEntityAdditionalSpawnData) copy).readSpawnData(buffer);
        }
        mc.f_91073_.m_7967_(copy);
        // The first player spawned here becomes the client's own player, as a RemotePlayer. In the
        // game the client's own player is a LocalPlayer made at login, never from a spawn packet.
        if (entity instanceof Player && mc.f_91074_ == null) mc.f_91074_ = (Player) copy;
        return (T) copy;
    }

    // The particles the server level sent, made on the client as the particle packet does (count 0: one with the speed as velocity)
    public static void receiveParticles(ServerLevel server) {
        Minecraft mc = Minecraft.m_91087_();
        for (ServerLevel.SentParticles sent : server.particles) {
            if (sent.count() == 0) {
                mc.f_91061_.m_107370_(sent.options(), sent.x(), sent.y(), sent.z(),
                        sent.speed() * sent.dx(), sent.speed() * sent.dy(), sent.speed() * sent.dz());
            }
            RandomSource random = mc.f_91073_.f_46441_;
            for (int i = 0; i < sent.count(); i++) {
                mc.f_91061_.m_107370_(sent.options(), sent.x() + random.m_188583_() * sent.dx(), sent.y() + random.m_188583_() * sent.dy(),
                        sent.z() + random.m_188583_() * sent.dz(), random.m_188583_() * sent.speed(), random.m_188583_() * sent.speed(),
                        random.m_188583_() * sent.speed());
            }
        }
        server.particles.clear();
    }

    // One client tick: ClientTickEvent START, the level's entities (through tickNonPassenger), the particles, ClientTickEvent END
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        // Only entities and particles are ticked between the two events here. The game's client
        // tick also ticks the level itself, the GUI, sound and more.
        mc.f_91073_.m_104804_();
        mc.f_91061_.m_107388_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    // Renders one frame into the main render target, seen from behind the player: clears it to the sky, draws each entity
    // through its renderer, then the particles (each render type between its begin and end). Returns the vertices drawn per render type.
    public static Map<String, List<BufferBuilder.Vertex>> renderFrame(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        mc.partialTick = partialTick;
        mc.m_91385_().m_83931_(SKY[0], SKY[1], SKY[2], SKY[3]);
        mc.m_91385_().m_83954_(false);
        Camera camera = new Camera();
        camera.m_90575_(mc.f_91073_, mc.f_91074_, true, false, partialTick);
        Vec3 eye = camera.m_90583_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        PoseStack poseStack = new PoseStack();
        for (Entity entity : mc.f_91073_.m_104735_()) {
            // Here every entity is drawn with the same fixed light value. The game works out each
            // entity's light from the level at the entity's position.
            mc.m_91290_().m_114384_(entity, Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()) - eye.f_82479_,
                    Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()) - eye.f_82480_,
                    Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()) - eye.f_82481_,
                    (float) Mth.m_14139_(partialTick, entity.f_19859_, entity.m_146908_()), partialTick, poseStack, buffers, 0xF000F0);
        }
        Map<String, List<BufferBuilder.Vertex>> drawn = new LinkedHashMap<>();
        buffers.buffers().forEach((type, buffer) -> {
            if (!buffer.vertices.isEmpty()) drawn.put(type.toString(), List.copyOf(buffer.vertices));
        });
        buffers.m_109911_();
        mc.f_91061_.render(camera, partialTick);
        mc.f_91061_.drawn().forEach((type, vertices) -> drawn.put(type.toString(), vertices));
        return drawn;
    }
}
