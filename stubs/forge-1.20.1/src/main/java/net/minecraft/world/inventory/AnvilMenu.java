// Stand-in for Minecraft 1.20.1 net.minecraft.world.inventory.AnvilMenu (SRG names): slot 0 item + slot 1 material -> slot 2
// result, priced in levels. The result comes from Forge's AnvilUpdateEvent (ForgeHooks.onAnvilChange); vanilla's own
// repair/enchant combining is not modelled (no result).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;

public class AnvilMenu extends AbstractContainerMenu {
    protected final Player f_39771_;
    protected final Container f_39769_ = new SimpleContainer(2) {
        @Override
        public void m_6596_() {
            m_6199_(this);
        }
    };
    protected final Container f_39768_ = new SimpleContainer(1);
    private String f_39001_;
    private int f_39002_;
    public int f_39000_;

    public AnvilMenu(int containerId, Inventory playerInventory) {
        super(containerId);
        this.f_39771_ = playerInventory.f_35978_;
        m_38897_(new Slot(f_39769_, 0, 27, 47));
        m_38897_(new Slot(f_39769_, 1, 76, 47));
        m_38897_(new Slot(f_39768_, 0, 134, 47));
    }

    @Override
    public void m_6199_(Container container) {
        if (container == f_39769_) {
            m_6640_();
        }
    }

    public void m_6640_() {
        ItemStack left = f_39769_.m_8020_(0);
        ItemStack right = f_39769_.m_8020_(1);
        f_39002_ = 1;
        f_39000_ = 0;
        f_39768_.m_6836_(0, ItemStack.f_41583_);
        if (left.m_41619_()) {
            f_39002_ = 0;
            return;
        }
        // The event is posted even with the right slot empty, whereas Minecraft consults it only
        // when the right slot holds an item.
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right, f_39001_, 0, f_39771_);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getOutput().m_41619_()) {
            f_39002_ = 0;
            return;
        }
        f_39768_.m_6836_(0, event.getOutput());
        setMaximumCost(event.getCost());
        f_39000_ = event.getMaterialCost();
    }

    public boolean m_39020_(String name) {
        if (name == null || name.equals(f_39001_)) {
            return false;
        }
        f_39001_ = name;
        m_6640_();
        return true;
    }

    public void setMaximumCost(int value) {
        f_39002_ = value;
    }

    public int m_39028_() {
        return f_39002_;
    }
}
