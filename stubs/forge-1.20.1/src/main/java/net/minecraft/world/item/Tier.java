// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.Tier (SRG names): a tool material tier.
package net.minecraft.world.item;

public interface Tier {
    float m_6631_();
}
