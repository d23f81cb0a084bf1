// Stand-in for the mod loader's mixin launch (ModLauncher/FML): boots SpongePowered Mixin, finds each mod's
// mixin configs in its metadata, and transforms classes as the JVM defines them (as a -javaagent).
package standin.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinHost {
    private static final Pattern MIXIN_ENTRY = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"");
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "com/google/", "org/slf4j/", "org/junit/", "org/apache/", "standin/mixin/"};
    private static final Set<String> CONFIGS = new LinkedHashSet<>();
    static IMixinTransformer transformer;

    private MixinHost() {}

    public static void premain(String args, Instrumentation instrumentation) throws IOException {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            try (InputStream in = url.openStream()) {
                // The mods.toml is matched with a regular expression rather than parsed as TOML,
                // so a config is found only when its config key directly follows the [[mixins]]
                // header with nothing but whitespace between; NeoForge itself parses the whole
                // TOML file.
                Matcher matcher = MIXIN_ENTRY.matcher(new String(in.readAllBytes()));
                while (matcher.find()) CONFIGS.add(matcher.group(1));
            }
        }
        for (URL url : Collections.list(loader.getResources("META-INF/MANIFEST.MF"))) {
            try (InputStream in = url.openStream()) {
                String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (configs != null) for (String config : configs.split(",")) CONFIGS.add(config.trim());
            }
        }
        MixinBootstrap.init();
        CONFIGS.forEach(Mixins::addConfiguration);
        MixinHostService.enterDefaultPhase();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader classLoader, String name, Class<?> redefined, ProtectionDomain domain,
                    byte[] bytes) {
                if (name == null || redefined != null || transformer == null) return null;
                for (String prefix : SKIPPED) if (name.startsWith(prefix)) return null;
                String className = name.replace('/', '.');
                return transformer.transformClassBytes(className, className, bytes);
            }
        });
    }

    /** The mixin configs found in the mods' metadata, in load order. */
    public static List<String> configs() {
        return new ArrayList<>(CONFIGS);
    }
}
