// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.component.DyedItemColor: the dye colour of an item.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb, boolean showInTooltip) {
}
