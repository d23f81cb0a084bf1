// Stand-in for Minecraft 1.20.1 net.minecraft.world.effect.MobEffect: a status effect kind.
package net.minecraft.world.effect;

public class MobEffect {
}
