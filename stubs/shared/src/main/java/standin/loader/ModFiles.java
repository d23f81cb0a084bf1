// Stand-in for the mod loaders' mod-file discovery (FML's ModFile scan): finds the mods by their metadata file, reads
// their classes' annotations with ASM and visits the JSON data they ship.
package standin.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModFiles {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");

    // A class annotation: enum values by their constant's name, arrays as lists
    public record Annotated(String className, String descriptor, Map<String, Object> values) {}

    public interface DataFile {
        void accept(String namespace, String name, JsonElement json) throws IOException;
    }

    private ModFiles() {}

    // Every mod id the metadata files on the class path declare (each [[mods]] table), with the root of its mod file
    public static Map<String, Path> mods(String metadata) throws IOException {
        Map<String, Path> roots = new LinkedHashMap<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources(metadata))) {
            String toml;
            try (InputStream in = url.openStream()) {
                toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Path root = root(url);
            // the [[mods]] tables only: [[dependencies.*]] tables name modIds too
            for (String table : toml.split("\\[\\[")) {
                Matcher matcher = MOD_ID.matcher(table);
                if (table.startsWith("mods]]") && matcher.find()) roots.put(matcher.group(1), root);
            }
        }
        return roots;
    }

    // The folder or jar holding META-INF/<metadata>
    private static Path root(URL metadata) throws IOException {
        try {
            URI uri = metadata.toURI();
            if (!uri.getScheme().equals("jar")) return Path.of(uri).getParent().getParent();
            try {
                return FileSystems.newFileSystem(uri, Map.of()).getPath("/");
            } catch (FileSystemAlreadyExistsException exists) {
                return FileSystems.getFileSystem(uri).getPath("/");
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    // The annotations with the given descriptors on the classes under the root
    public static List<Annotated> scan(Path root, Set<String> descriptors) throws IOException {
        List<Annotated> found = new ArrayList<>();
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
                            if (!descriptors.contains(descriptor)) return null;
                            Map<String, Object> values = new HashMap<>();
                            found.add(new Annotated(name, descriptor, values));
                            return values(values::put);
                        }
                    }, ClassReader.SKIP_CODE);
                }
            }
        }
        return found;
    }

    private static AnnotationVisitor values(BiConsumer<String, Object> target) {
        return new AnnotationVisitor(Opcodes.ASM9) {
            @Override
            public void visit(String key, Object value) {
                target.accept(key, value);
            }

            @Override
            public void visitEnum(String key, String descriptor, String value) {
                target.accept(key, value);
            }

            @Override
            public AnnotationVisitor visitArray(String key) {
                List<Object> list = new ArrayList<>();
                target.accept(key, list);
                return values((ignored, value) -> list.add(value));
            }
        };
    }

    // Visits data/<namespace>/<folder>/<name>.json of each mod root
    public static void data(Collection<Path> roots, String folder, DataFile visitor) throws IOException {
        for (Path root : roots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                // Only files right in the folder are visited; the game's resource listing also
                // takes files in its subfolders, naming them by their path.
                for (Path namespace : namespaces.toList()) {
                    Path dir = namespace.resolve(folder);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.list(dir)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                            visitor.accept(namespace.getFileName().toString().replace("/", ""),
                                    file.getFileName().toString().replace(".json", ""),
                                    JsonParser.parseString(Files.readString(file)));
                        }
                    }
                }
            }
        }
    }
}
