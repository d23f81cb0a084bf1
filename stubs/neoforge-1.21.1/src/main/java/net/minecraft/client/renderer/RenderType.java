// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.RenderType: named render types over a texture, one instance per name and texture.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    /**
     * Types carry only a name and a texture, with none of the shader, blend or vertex-format state
     * of Minecraft's RenderType.
     */
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    private static RenderType of(String name, ResourceLocation texture) {
        return TYPES.computeIfAbsent(name + "[" + texture + "]", ignored -> new RenderType(name, texture));
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return of("entity_solid", texture);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return of("entity_cutout", texture);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return of("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return of("entity_translucent", texture);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return of("entity_translucent_emissive", texture);
    }

    public static RenderType armorCutoutNoCull(ResourceLocation texture) {
        return of("armor_cutout_no_cull", texture);
    }

    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) {
        return of("item_entity_translucent_cull", texture);
    }

    @Override
    public String toString() {
        return name + "[" + texture + "]";
    }
}
