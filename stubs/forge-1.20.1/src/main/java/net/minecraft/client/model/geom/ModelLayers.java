// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.geom.ModelLayers (SRG names): the vanilla layers the player renderers bake.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    public static final ModelLayerLocation f_171162_ = new ModelLayerLocation(new ResourceLocation("minecraft", "player"), "main");
    public static final ModelLayerLocation f_171166_ = new ModelLayerLocation(new ResourceLocation("minecraft", "player_slim"), "main");
    public static final ModelLayerLocation f_171164_ = new ModelLayerLocation(f_171162_.model(), "inner_armor");
    public static final ModelLayerLocation f_171165_ = new ModelLayerLocation(f_171162_.model(), "outer_armor");
}
