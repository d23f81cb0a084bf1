// Stand-in for Minecraft 1.20.1 net.minecraft.world.inventory.Slot (SRG names): a menu's view of one container slot.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container f_40218_;
    private final int slot;
    public int f_40219_;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
    }

    public ItemStack m_7993_() {
        return f_40218_.m_8020_(slot);
    }

    public void m_5852_(ItemStack stack) {
        // Unlike vanilla, setChanged is not called after setting.
        f_40218_.m_6836_(slot, stack);
    }
}
