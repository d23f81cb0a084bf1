// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.Model (SRG names): renders into a vertex consumer, with its render type per texture.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public abstract class Model {
    private final Function<ResourceLocation, RenderType> renderType;
    public Model(Function<ResourceLocation, RenderType> renderType) { this.renderType = renderType; }
    public final RenderType m_103119_(ResourceLocation location) { return renderType.apply(location); }

    public abstract void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green,
            float blue, float alpha);
}
