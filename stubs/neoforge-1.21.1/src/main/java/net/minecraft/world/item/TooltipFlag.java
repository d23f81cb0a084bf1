// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.TooltipFlag: whether advanced tooltips are shown.
package net.minecraft.world.item;

public interface TooltipFlag {
    boolean isAdvanced();
}
