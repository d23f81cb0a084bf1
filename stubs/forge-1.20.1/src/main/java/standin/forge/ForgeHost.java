// Stand-in for Forge 1.20.1's FML loader and the game's start: finds the mods by their META-INF/mods.toml, constructs each
// @Mod class with an FMLJavaModLoadingContext over its own mod bus, registers the @Mod.EventBusSubscriber classes, posts
// the registration and setup events, loads the data the mods ship (data-pack registries, tags) and starts a server.
package standin.forge;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DataPackRegistryEvent;
import net.minecraftforge.registries.NewRegistryEvent;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import standin.loader.ModFiles;

public final class ForgeHost {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    // 1.20.1 keeps these registries' tags in plural folders (tags/items); the others under their registry's name
    private static final Set<String> PLURAL_TAGS = Set.of("block", "entity_type", "fluid", "game_event", "item");
    public record LoadedMod(String id, Path root, IEventBus bus) {}

    private static final List<LoadedMod> MODS = new ArrayList<>();
    private static final Map<ResourceKey<? extends Registry<?>>, Codec<?>> DATA_REGISTRIES = new LinkedHashMap<>();
    public static final Map<ResourceLocation, List<ItemStack>> TAB_CONTENTS = new LinkedHashMap<>();

    private ForgeHost() {}

    // Loads the mods on the class path once, as Forge does, for the given side
    public static synchronized List<LoadedMod> load(Dist side) throws Exception {
        if (!MODS.isEmpty()) return MODS;
        FMLEnvironment.dist = side;
        Map<String, Path> roots = ModFiles.mods("META-INF/mods.toml");
        List<ModFiles.Annotated> annotations = new ArrayList<>();
        // a mod file may declare several mods (the stand-in mods jar: Iron's, Curios, GeckoLib): each gets its bus
        for (Path root : new LinkedHashSet<>(roots.values())) annotations.addAll(ModFiles.scan(root, Set.of(MOD, SUBSCRIBER)));
        Map<Object, String> modClasses = new HashMap<>();
        for (ModFiles.Annotated mod : annotations) if (mod.descriptor().equals(MOD)) modClasses.put(mod.values().get("value"), mod.className());
        // Iron's Spells is the library the others build on: construct it first
        List<String> order = new ArrayList<>(roots.keySet());
        // Forge orders mods by the dependencies their mods.toml declares. Here only this one id is
        // moved to the front, and because List.sort is stable the other ids keep the order
        // ModFiles returned.
        order.sort(Comparator.comparing(id -> !id.equals("irons_spellbooks")));
        for (String id : order) {
            IEventBus bus = new EventBus();
            MODS.add(new LoadedMod(id, roots.get(id), bus));
            if (modClasses.containsKey(id)) Class.forName(modClasses.get(id)).getConstructor(FMLJavaModLoadingContext.class)
                    .newInstance(new FMLJavaModLoadingContext(bus));
        }
        for (ModFiles.Annotated subscriber : annotations) {
            Map<String, Object> values = subscriber.values();
            if (!subscriber.descriptor().equals(SUBSCRIBER)
                    || !((List<?>) values.getOrDefault("value", List.of(side.name()))).contains(side.name())) continue;
            Class<?> type = Class.forName(subscriber.className());
            if (!"MOD".equals(values.get("bus"))) MinecraftForge.EVENT_BUS.register(type);
            else for (LoadedMod mod : MODS) if (mod.id.equals(values.get("modid"))) mod.bus.register(type);
        }
        postToMods(new NewRegistryEvent());
        postToMods(new DataPackRegistryEvent.NewRegistry(DATA_REGISTRIES));
        DATA_REGISTRIES.put(Registries.f_268580_, DamageType.CODEC);
        for (Registry<?> registry : BuiltInRegistries.f_257047_.m_123024_().toList()) {
            postToMods(new RegisterEvent(registry.m_123023_(), registry));
        }
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> created = new LinkedHashMap<>();
        postToMods(new EntityAttributeCreationEvent(created));
        created.forEach(DefaultAttributes::put);
        Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> modified = new LinkedHashMap<>();
        for (EntityType<? extends LivingEntity> type : DefaultAttributes.getTypes()) {
            modified.put(type, new AttributeSupplier.Builder(DefaultAttributes.m_22297_(type)));
        }
        postToMods(new EntityAttributeModificationEvent(modified));
        modified.forEach((type, builder) -> DefaultAttributes.put(type, builder.m_22265_()));
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> tab : BuiltInRegistries.f_279662_.m_6579_()) {
            TAB_CONTENTS.put(tab.getKey().m_135782_(), postToMods(new BuildCreativeModeTabContentsEvent(tab.getKey())).getEntries());
        }
        // Only the common setup event is posted. Forge goes on to post the client or
        // dedicated-server setup event for the running side, and the later loading events.
        postToMods(new FMLCommonSetupEvent());
        return MODS;
    }

    // Starts a server with an overworld, its data-pack registries and tags loaded from the mods' data
    public static MinecraftServer startServer() throws IOException {
        List<Registry<?>> registries = new ArrayList<>(BuiltInRegistries.f_257047_.m_123024_().toList());
        for (Map.Entry<ResourceKey<? extends Registry<?>>, Codec<?>> entry : DATA_REGISTRIES.entrySet()) {
            registries.add(loadRegistry(entry.getKey(), entry.getValue()));
        }
        for (Registry<?> registry : registries) bindTags(registry);
        MinecraftServer server = new MinecraftServer(new RegistryAccess.ImmutableRegistryAccess(registries));
        // Only the overworld is created, unlike a vanilla server, which also creates the nether
        // and the end.
        server.createLevel(Level.f_46428_);
        // Forge goes on to post ServerStartingEvent and ServerStartedEvent as the server starts.
        // Only the about-to-start hook is called here.
        ServerLifecycleHooks.handleServerAboutToStart(server);
        return server;
    }

    // Logs a player into the server's overworld at the origin, posting the login event
    public static ServerPlayer login(MinecraftServer server, String name) {
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, name);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    // Runs the server's ticks, each followed by the players' own ticks from their connections
    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.m_5705_(() -> true);
            for (ServerLevel level : server.m_129785_()) level.m_6907_().forEach(player -> player.f_8906_.m_9933_());
        }
    }

    private static <E extends Event> E postToMods(E event) {
        for (LoadedMod mod : MODS) mod.bus.post(event);
        return event;
    }

    @SuppressWarnings("unchecked")
    private static <T> Registry<T> loadRegistry(ResourceKey<? extends Registry<?>> key, Codec<?> codec) throws IOException {
        MappedRegistry<T> registry = new MappedRegistry<>((ResourceKey<? extends Registry<T>>) key);
        if (key.equals(Registries.f_268580_)) {
            DamageTypes.bootstrap((Registry<DamageType>) registry);
        }
        data(folder(key.m_135782_()), (name, json) -> registry.register(ResourceKey.m_135785_(registry.m_123023_(), name),
                ((Codec<T>) codec).decode(json)));
        return registry;
    }

    private static <T> void bindTags(Registry<T> registry) throws IOException {
        ResourceLocation id = registry.m_123023_().m_135782_();
        Map<ResourceLocation, List<TagKey<T>>> tags = new HashMap<>();
        data("tags/" + (PLURAL_TAGS.contains(id.m_135815_()) ? id.m_135815_() + "s" : folder(id)), (name, json) -> {
            // Each entry under values is read as a plain id string. Vanilla tag files may also
            // hold #tag references and objects with id and required, and this reading does not
            // resolve them.
            for (JsonElement value : json.getAsJsonObject().getAsJsonArray("values")) {
                tags.computeIfAbsent(new ResourceLocation(value.getAsString()), ignored -> new ArrayList<>())
                        .add(TagKey.m_203882_(registry.m_123023_(), name));
            }
        });
        tags.forEach((entry, keys) -> registry.getHolder(entry).ifPresent(holder -> holder.bindTags(keys)));
    }

    // Vanilla registries' data sits under their path, modded ones' under <namespace>/<path>
    private static String folder(ResourceLocation registry) {
        return registry.m_135827_().equals("minecraft") ? registry.m_135815_() : registry.m_135827_() + "/" + registry.m_135815_();
    }

    private interface DataFile {
        void accept(ResourceLocation name, JsonElement json) throws IOException;
    }

    private static void data(String folder, DataFile visitor) throws IOException {
        ModFiles.data(MODS.stream().map(LoadedMod::root).distinct().toList(), folder,
                (namespace, name, json) -> visitor.accept(new ResourceLocation(namespace, name), json));
    }
}
