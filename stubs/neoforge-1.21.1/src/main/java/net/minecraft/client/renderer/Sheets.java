// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.Sheets: the render types over the block atlas that items draw with.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class Sheets {
    private static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private static final RenderType SOLID_BLOCK_SHEET = RenderType.entitySolid(BLOCK_ATLAS);
    private static final RenderType CUTOUT_BLOCK_SHEET = RenderType.entityCutout(BLOCK_ATLAS);
    private static final RenderType TRANSLUCENT_ITEM_CULL_BLOCK_SHEET = RenderType.itemEntityTranslucentCull(BLOCK_ATLAS);

    public static RenderType solidBlockSheet() {
        return SOLID_BLOCK_SHEET;
    }

    public static RenderType cutoutBlockSheet() {
        return CUTOUT_BLOCK_SHEET;
    }

    public static RenderType translucentItemSheet() {
        return TRANSLUCENT_ITEM_CULL_BLOCK_SHEET;
    }
}
