// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.component.CustomModelData: the custom model number of an item.
package net.minecraft.world.item.component;

public record CustomModelData(int value) {
}
