// Stand-in for Minecraft 1.20.1 net.minecraft.world.inventory.TransientCraftingContainer (SRG names): a crafting grid of
// width x height slots, held in memory.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class TransientCraftingContainer extends SimpleContainer implements CraftingContainer {
    private final AbstractContainerMenu menu;
    private final int width;
    private final int height;

    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) {
        super(width * height);
        this.menu = menu;
        this.width = width;
        this.height = height;
    }

    public int m_39347_() {
        return width;
    }

    public int m_39346_() {
        return height;
    }

    @Override
    public void m_6596_() {
        if (menu != null) {
            menu.m_6199_(this);
        }
    }
}
