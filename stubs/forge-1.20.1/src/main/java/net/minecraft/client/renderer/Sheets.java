// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.Sheets (SRG names): the render types over the block atlas that items draw with.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class Sheets {
    private static final ResourceLocation BLOCK_ATLAS = new ResourceLocation("textures/atlas/blocks.png");
    private static final RenderType SOLID_BLOCK_SHEET = RenderType.m_110446_(BLOCK_ATLAS);
    private static final RenderType CUTOUT_BLOCK_SHEET = RenderType.m_110452_(BLOCK_ATLAS);
    private static final RenderType TRANSLUCENT_ITEM_CULL_BLOCK_SHEET = RenderType.m_110467_(BLOCK_ATLAS);

    public static RenderType m_110789_() {
        return SOLID_BLOCK_SHEET;
    }

    public static RenderType m_110790_() {
        return CUTOUT_BLOCK_SHEET;
    }

    public static RenderType m_110792_() {
        return TRANSLUCENT_ITEM_CULL_BLOCK_SHEET;
    }
}
