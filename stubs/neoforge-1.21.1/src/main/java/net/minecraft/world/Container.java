// Stand-in for Minecraft 1.21.1 net.minecraft.world.Container: numbered item slots that report changes.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();
}
