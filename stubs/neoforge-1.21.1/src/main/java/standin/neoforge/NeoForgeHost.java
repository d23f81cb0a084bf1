// Stand-in for NeoForge's FML loader and the game's start: finds the mods by their neoforge.mods.toml, constructs them
// with their mod bus, registers their @EventBusSubscriber classes, posts the registration and setup events, loads the
// data the mods ship (data-pack registries, tags) and starts a server in this process.
package standin.neoforge;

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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import standin.loader.ModFiles;

public final class NeoForgeHost {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    /** A loaded mod: its id, where its files are and its mod bus. */
    public record LoadedMod(String id, Path root, IEventBus bus) {}

    private static final List<LoadedMod> MODS = new ArrayList<>();
    private static final Map<ResourceKey<? extends Registry<?>>, Codec<?>> DATA_REGISTRIES = new LinkedHashMap<>();
    /** What each creative tab was given by BuildCreativeModeTabContentsEvent. */
    public static final Map<ResourceLocation, List<ItemStack>> TAB_CONTENTS = new LinkedHashMap<>();
    private static Dist dist;

    private NeoForgeHost() {}

    /** Loads the mods on the class path once, as NeoForge does, for the given side. */
    public static synchronized List<LoadedMod> load(Dist side) throws Exception {
        if (dist != null) return MODS;
        dist = side;
        Map<String, Path> roots = ModFiles.mods("META-INF/neoforge.mods.toml");
        List<ModFiles.Annotated> annotations = new ArrayList<>();
        // a mod file may declare several mods (the stand-in mods jar: Iron's, Curios, GeckoLib): each gets its bus
        for (Path root : new LinkedHashSet<>(roots.values())) annotations.addAll(ModFiles.scan(root, Set.of(MOD, SUBSCRIBER)));
        Map<Object, String> modClasses = new HashMap<>();
        for (ModFiles.Annotated mod : annotations) if (mod.descriptor().equals(MOD)) modClasses.put(mod.values().get("value"), mod.className());
        // Iron's Spells is the library the others build on: construct it first
        List<String> order = new ArrayList<>(roots.keySet());
        // NeoForge orders construction by the ordering its metadata's dependencies declare; here
        // only this id moves to the front, and the stable sort leaves the others in discovery
        // order.
        order.sort(Comparator.comparing(id -> !id.equals("irons_spellbooks")));
        for (String id : order) {
            IEventBus bus = new EventBus();
            MODS.add(new LoadedMod(id, roots.get(id), bus));
            // Only a public constructor taking just the bus is tried, while NeoForge also accepts
            // constructors taking the mod container and the side; a mod id with no @Mod class
            // still gets a bus.
            if (modClasses.containsKey(id)) Class.forName(modClasses.get(id)).getConstructor(IEventBus.class).newInstance(bus);
        }
        for (ModFiles.Annotated subscriber : annotations) {
            Map<String, Object> values = subscriber.values();
            if (!subscriber.descriptor().equals(SUBSCRIBER)
                    || !((List<?>) values.getOrDefault("value", List.of(side.name()))).contains(side.name())) continue;
            Class<?> type = Class.forName(subscriber.className());
            if (!"MOD".equals(values.get("bus"))) NeoForge.EVENT_BUS.register(type);
            else for (LoadedMod mod : MODS) if (mod.id.equals(values.get("modid"))) mod.bus.register(type);
        }
        postToMods(new NewRegistryEvent());
        postToMods(new DataPackRegistryEvent.NewRegistry(DATA_REGISTRIES));
        // Damage types are the only game data-pack registry here, beside any the mods add through
        // NewRegistry; the game loads its others too, such as biomes and dimension types.
        DATA_REGISTRIES.put(Registries.DAMAGE_TYPE, DamageType.DIRECT_CODEC);
        for (Registry<?> registry : new ArrayList<>(BuiltInRegistries.REGISTRY.entrySet().stream().map(Map.Entry::getValue).toList())) {
            postToMods(new RegisterEvent(registry.key(), registry));
        }
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> created = new LinkedHashMap<>();
        postToMods(new EntityAttributeCreationEvent(created));
        created.forEach(DefaultAttributes::put);
        Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> modified = new LinkedHashMap<>();
        for (EntityType<? extends LivingEntity> type : DefaultAttributes.getTypes()) {
            modified.put(type, new AttributeSupplier.Builder(DefaultAttributes.getSupplier(type)));
        }
        postToMods(new EntityAttributeModificationEvent(modified));
        modified.forEach((type, builder) -> DefaultAttributes.put(type, builder.build()));
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> tab : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
            TAB_CONTENTS.put(tab.getKey().location(),
                    postToMods(new BuildCreativeModeTabContentsEvent(tab.getKey())).getEntries());
        }
        postToMods(new RegisterPayloadHandlersEvent());
        return MODS;
    }

    public static List<LoadedMod> mods() {
        return MODS;
    }

    /** Starts a server with an overworld, its data-pack registries and tags loaded from the mods' data. */
    public static MinecraftServer startServer() throws IOException {
        List<Registry<?>> registries = new ArrayList<>(BuiltInRegistries.REGISTRY.entrySet().stream().map(Map.Entry::getValue).toList());
        for (Map.Entry<ResourceKey<? extends Registry<?>>, Codec<?>> entry : DATA_REGISTRIES.entrySet()) {
            registries.add(loadRegistry(entry.getKey(), entry.getValue()));
        }
        for (Registry<?> registry : registries) bindTags(registry);
        MinecraftServer server = new MinecraftServer(new RegistryAccess.ImmutableRegistryAccess(registries));
        // Only the overworld is created; the game also creates the nether and the end.
        server.createLevel(Level.OVERWORLD);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        return server;
    }

    /** Logs a player into the server's overworld at the origin, posting the login event. */
    public static ServerPlayer login(MinecraftServer server, String name) {
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, name);
        level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Runs the server's ticks, each followed by the players' own ticks from their connections. */
    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The ticks run back to back on the calling thread, where the game's server runs them
            // on its own thread at twenty per second.
            server.tickServer(() -> true);
            for (ServerLevel level : server.getAllLevels()) level.players().forEach(player -> player.connection.tick());
        }
    }

    private static <E extends Event> E postToMods(E event) {
        for (LoadedMod mod : MODS) mod.bus.post(event);
        return event;
    }

    @SuppressWarnings("unchecked")
    private static <T> Registry<T> loadRegistry(ResourceKey<? extends Registry<?>> key, Codec<?> codec) throws IOException {
        MappedRegistry<T> registry = new MappedRegistry<>((ResourceKey<? extends Registry<T>>) key);
        if (key.equals(Registries.DAMAGE_TYPE)) {
            DamageTypes.bootstrap((Registry<DamageType>) registry);
        }
        ResourceLocation id = key.location();
        String folder = id.getNamespace().equals("minecraft") ? id.getPath() : id.getNamespace() + "/" + id.getPath();
        data(folder, (name, json) -> registry.register(ResourceKey.create(registry.key(), name), ((Codec<T>) codec).decode(json)));
        return registry;
    }

    @SuppressWarnings("unchecked")
    private static <T> void bindTags(Registry<T> registry) throws IOException {
        Map<ResourceLocation, List<TagKey<T>>> tags = new HashMap<>();
        data("tags/" + registry.key().location().getPath(), (name, json) -> {
            // Each value is read as a plain entry id: unlike the game's tag loader, #tag
            // references and {id, required} objects are not resolved, and replace is ignored.
            for (JsonElement value : json.getAsJsonObject().getAsJsonArray("values")) {
                tags.computeIfAbsent(ResourceLocation.parse(value.getAsString()), ignored -> new ArrayList<>())
                        .add(TagKey.create(registry.key(), name));
            }
        });
        tags.forEach((entry, keys) -> registry.getHolder(entry).ifPresent(holder -> holder.bindTags(keys)));
    }

    private interface DataFile {
        void accept(ResourceLocation name, JsonElement json) throws IOException;
    }

    private static void data(String folder, DataFile visitor) throws IOException {
        ModFiles.data(MODS.stream().map(LoadedMod::root).distinct().toList(), folder,
                (namespace, name, json) -> visitor.accept(ResourceLocation.fromNamespaceAndPath(namespace, name), json));
    }
}
