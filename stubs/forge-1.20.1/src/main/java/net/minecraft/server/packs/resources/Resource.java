// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.resources.Resource (SRG names): one file of a pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class Resource {
    private final Path path;

    public Resource(Path path) {
        this.path = path;
    }

    public InputStream m_215507_() throws IOException {
        return Files.newInputStream(path);
    }
}
