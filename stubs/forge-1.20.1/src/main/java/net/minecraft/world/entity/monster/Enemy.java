// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.monster.Enemy: marker of hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
