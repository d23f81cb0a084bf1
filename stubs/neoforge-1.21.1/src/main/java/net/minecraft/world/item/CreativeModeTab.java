// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.CreativeModeTab: a creative inventory tab (only its registry key is used).
package net.minecraft.world.item;

public class CreativeModeTab {
}
