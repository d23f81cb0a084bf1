// Stand-in for GeckoLib 4.5 GeoItem: an item animated by GeckoLib.
package software.bernie.geckolib.animatable;

public interface GeoItem extends GeoAnimatable {
}
