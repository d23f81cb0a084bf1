// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.resources.ResourceProvider (SRG names): finds resources by location.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> m_213713_(ResourceLocation location);

    default BufferedReader m_215597_(ResourceLocation location) throws IOException {
        Resource resource = m_213713_(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
        return new BufferedReader(new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8));
    }
}
