// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.RelativeMovement: which teleport coordinates are relative to the current ones.
package net.minecraft.world.entity;

public enum RelativeMovement {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT
}
