// Stand-in for GeckoLib 4.x (1.20.1) core AnimatableInstanceCache: one AnimatableManager per rendered instance of an animatable.
package software.bernie.geckolib.core.animatable.instance;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private final Map<Long, AnimatableManager<?>> managers = new HashMap<>();

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    /**
     * Each id keeps its own manager; GeckoLib's singleton cache ignores the id.
     */
    public AnimatableManager<?> getManagerForId(long uniqueId) {
        return managers.computeIfAbsent(uniqueId, id -> new AnimatableManager<>(animatable));
    }
}
