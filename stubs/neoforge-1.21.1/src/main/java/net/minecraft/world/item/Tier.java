// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.Tier: a tool material tier.
package net.minecraft.world.item;

public interface Tier {
    float getAttackDamageBonus();
}
