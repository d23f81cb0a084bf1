package software.bernie.geckolib.animation;

public class AnimatableManager {
}
