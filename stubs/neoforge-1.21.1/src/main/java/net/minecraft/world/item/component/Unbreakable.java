// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.component.Unbreakable: marks an item as unbreakable.
package net.minecraft.world.item.component;

public record Unbreakable(boolean showInTooltip) {
}
