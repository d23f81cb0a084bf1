// Stand-in for GeckoLib 4 (1.20.1) software.bernie.geckolib.model.DefaultedItemGeoModel: an item's model at the
// default paths geo/item/<path>.geo.json and textures/item/<path>.png of the given namespace.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class DefaultedItemGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation assetSubpath;
    public DefaultedItemGeoModel(ResourceLocation assetSubpath) { this.assetSubpath = assetSubpath; }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return new ResourceLocation(assetSubpath.m_135827_(), "geo/item/" + assetSubpath.m_135815_() + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return new ResourceLocation(assetSubpath.m_135827_(), "textures/item/" + assetSubpath.m_135815_() + ".png");
    }
}
