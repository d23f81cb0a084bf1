// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.ItemDisplayContext: where an item model is being shown.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    FIXED
}
