// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.HumanoidArm: left or right arm.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT
}
