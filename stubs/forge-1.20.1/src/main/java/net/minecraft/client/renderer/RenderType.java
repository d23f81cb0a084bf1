// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.RenderType (SRG names): named render types over a texture, one instance per name and texture.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    /**
     * Holds only a name; Minecraft's render types also carry a vertex format, a draw mode and the
     * GL state set up around drawing.
     */
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    private static RenderType of(String name, ResourceLocation texture) {
        return TYPES.computeIfAbsent(name + "[" + texture + "]", RenderType::new);
    }

    public static RenderType m_110446_(ResourceLocation texture) {
        return of("entity_solid", texture);
    }

    public static RenderType m_110452_(ResourceLocation texture) {
        return of("entity_cutout", texture);
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return of("entity_cutout_no_cull", texture);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return of("entity_translucent", texture);
    }

    public static RenderType m_234338_(ResourceLocation texture) {
        return of("entity_translucent_emissive", texture);
    }

    public static RenderType m_110431_(ResourceLocation texture) {
        return of("armor_cutout_no_cull", texture);
    }

    public static RenderType m_110467_(ResourceLocation texture) {
        return of("item_entity_translucent_cull", texture);
    }

    @Override
    public String toString() {
        return name;
    }
}
