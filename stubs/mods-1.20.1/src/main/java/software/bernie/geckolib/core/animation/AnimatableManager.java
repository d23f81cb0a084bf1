// Stand-in for GeckoLib 4.x (1.20.1) core AnimatableManager: one instance's animation state; asks the animatable to register its controllers.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar());
    }

    public static final class ControllerRegistrar {
    }
}
