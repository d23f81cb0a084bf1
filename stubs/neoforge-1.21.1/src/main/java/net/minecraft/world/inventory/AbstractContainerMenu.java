// Stand-in for Minecraft 1.21.1 net.minecraft.world.inventory.AbstractContainerMenu: a menu's slots over its containers.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /**
     * Empty in this stub; Minecraft's menu calls broadcastChanges here.
     */
    public void slotsChanged(Container container) {
    }
}
