// Stand-in for GeckoLib 4.5 DefaultedItemGeoModel: an item's geo model and texture at GeckoLib's default paths (geo/item/<path>.geo.json, textures/item/<path>.png).
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Supplies no animation resource, unlike GeckoLib's, which also maps
 * animations/item/<path>.animation.json.
 */
public class DefaultedItemGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation path;

    public DefaultedItemGeoModel(ResourceLocation assetSubpath) { path = assetSubpath; }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return ResourceLocation.fromNamespaceAndPath(path.getNamespace(), "geo/item/" + path.getPath() + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return ResourceLocation.fromNamespaceAndPath(path.getNamespace(), "textures/item/" + path.getPath() + ".png");
    }
}
