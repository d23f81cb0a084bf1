// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.Pose: an entity's body pose.
package net.minecraft.world.entity;

/**
 * Vanilla has more poses, so DYING's ordinal differs from it.
 */
public enum Pose {
    STANDING,
    FALL_FLYING,
    SLEEPING,
    SWIMMING,
    SPIN_ATTACK,
    CROUCHING,
    DYING
}
