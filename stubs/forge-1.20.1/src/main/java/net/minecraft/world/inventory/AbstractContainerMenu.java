// Stand-in for Minecraft 1.20.1 net.minecraft.world.inventory.AbstractContainerMenu (SRG names): a menu's slots over its containers.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    public final int f_38840_;

    protected AbstractContainerMenu(int containerId) {
        this.f_38840_ = containerId;
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    public Slot m_38853_(int index) {
        return f_38839_.get(index);
    }

    /**
     * Empty here; Minecraft's version broadcasts the menu's changes.
     */
    public void m_6199_(Container container) {
    }
}
