// Stand-in for NeoForge's FML loader and the game's start: finds the mods by their neoforge.mods.toml, constructs them
// with their mod bus, registers their @EventBusSubscriber classes, posts the registration and setup events, loads the
// data the mods ship (data-pack registries, tags) and starts a server in this process.
package standin.neoforge;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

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
import net.neoforged.fml.common.EventBusSubscriber;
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

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class NeoForgeHost {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    /** A loaded mod: its id, where its files are, its bus and its constructed @Mod instance. */
    public record LoadedMod(String id, Path root, IEventBus bus, Object instance) {}
    private record Subscriber(String className, String modId, boolean clientOnly, boolean modBus) {}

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
        Map<String, Path> roots = new LinkedHashMap<>();
        Map<String, String> modClasses = new HashMap<>();
        List<Subscriber> subscribers = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            String toml = read(url);
            Matcher matcher = MOD_ID.matcher(toml.substring(toml.indexOf("[[mods]]")));
            Path root = root(url);
            if (matcher.find()) roots.put(matcher.group(1), root);
            scan(root, modClasses, subscribers);
        }
        // Iron's Spells is the library the others build on: construct it first
        List<String> order = new ArrayList<>(roots.keySet());
        order.sort((a, b) -> Boolean.compare(!a.equals("irons_spellbooks"), !b.equals("irons_spellbooks")));
        for (String id : order) {
            IEventBus bus = new EventBus();
            Object instance = null;
            if (modClasses.containsKey(id)) {
                Class<?> type = Class.forName(modClasses.get(id));
                instance = type.getConstructor(IEventBus.class).newInstance(bus);
            }
            MODS.add(new LoadedMod(id, roots.get(id), bus, instance));
        }
        for (Subscriber subscriber : subscribers) {
            if (subscriber.clientOnly && side != Dist.CLIENT) continue;
            Class<?> type = Class.forName(subscriber.className);
            if (subscriber.modBus) {
                MODS.stream().filter(mod -> mod.id.equals(subscriber.modId)).forEach(mod -> mod.bus.register(type));
            } else {
                NeoForge.EVENT_BUS.register(type);
            }
        }
        postToMods(new NewRegistryEvent());
        postToMods(new DataPackRegistryEvent.NewRegistry(DATA_REGISTRIES));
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

    /** Visits data/<namespace>/<folder>/<name>.json of every mod. */
    private static void data(String folder, DataFile visitor) throws IOException {
        for (LoadedMod mod : MODS) {
            Path data = mod.root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.toList()) {
                    Path dir = namespace.resolve(folder);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.list(dir)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                            String name = file.getFileName().toString().replace(".json", "");
                            String ns = namespace.getFileName().toString().replace("/", "");
                            visitor.accept(ResourceLocation.fromNamespaceAndPath(ns, name),
                                    JsonParser.parseString(Files.readString(file)));
                        }
                    }
                }
            }
        }
    }

    private static void scan(Path root, Map<String, String> modClasses, List<Subscriber> subscribers) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                try (InputStream in = Files.newInputStream(file)) {
                    new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                        private String name;

                        @Override
                        public void visit(int version, int access, String name, String signature, String superName,
                                String[] interfaces) {
                            this.name = name.replace('/', '.');
                        }

                        @Override
                        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                            if (descriptor.equals("Lnet/neoforged/fml/common/Mod;")) {
                                return new AnnotationVisitor(Opcodes.ASM9) {
                                    @Override
                                    public void visit(String key, Object value) {
                                        modClasses.put((String) value, name);
                                    }
                                };
                            }
                            if (!descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) return null;
                            Map<String, Object> values = new HashMap<>();
                            List<String> sides = new ArrayList<>();
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String key, Object value) {
                                    values.put(key, value);
                                }

                                @Override
                                public void visitEnum(String key, String descriptor, String value) {
                                    values.put(key, value);
                                }

                                @Override
                                public AnnotationVisitor visitArray(String key) {
                                    return new AnnotationVisitor(Opcodes.ASM9) {
                                        @Override
                                        public void visitEnum(String ignored, String descriptor, String value) {
                                            sides.add(value);
                                        }
                                    };
                                }

                                @Override
                                public void visitEnd() {
                                    subscribers.add(new Subscriber(name, (String) values.get("modid"),
                                            sides.equals(List.of(Dist.CLIENT.name())), "MOD".equals(values.get("bus"))));
                                }
                            };
                        }
                    }, ClassReader.SKIP_CODE);
                }
            }
        }
    }

    private static Path root(URL toml) throws IOException {
        try {
            URI uri = toml.toURI();
            if (uri.getScheme().equals("jar")) {
                FileSystem jar;
                try {
                    jar = FileSystems.newFileSystem(uri, Map.of());
                } catch (java.nio.file.FileSystemAlreadyExistsException exists) {
                    jar = FileSystems.getFileSystem(uri);
                }
                return jar.getPath("/");
            }
            return Path.of(uri).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
