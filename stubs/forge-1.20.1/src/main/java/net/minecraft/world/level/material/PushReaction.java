// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.material.PushReaction: how pistons treat a block or entity.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL,
    IGNORE
}
