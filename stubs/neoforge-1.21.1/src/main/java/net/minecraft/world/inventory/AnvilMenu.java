// Stand-in for Minecraft 1.21.1 net.minecraft.world.inventory.AnvilMenu: slot 0 item + slot 1 material -> slot 2 result, priced in levels.
// The result comes from NeoForge's AnvilUpdateEvent (CommonHooks.onAnvilChange); vanilla's own repair/enchant combining is not modelled (no result).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

public class AnvilMenu extends AbstractContainerMenu {
    private final Player player;
    private final Container inputSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            slotsChanged(this);
        }
    };
    private final Container resultSlots = new SimpleContainer(1);
    private String itemName;
    private int cost;
    public int repairItemCountCost;

    public AnvilMenu(int containerId, Inventory playerInventory) {
        super(containerId);
        this.player = playerInventory.player;
        addSlot(new Slot(inputSlots, 0, 27, 47));
        addSlot(new Slot(inputSlots, 1, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47));
    }

    @Override
    public void slotsChanged(Container container) {
        if (container == inputSlots) {
            createResult();
        }
    }

    public void createResult() {
        ItemStack left = inputSlots.getItem(0);
        ItemStack right = inputSlots.getItem(1);
        cost = 1;
        repairItemCountCost = 0;
        resultSlots.setItem(0, ItemStack.EMPTY);
        if (left.isEmpty()) {
            cost = 0;
            return;
        }
        // The base cost passed is always 0 here; Minecraft's menu passes the inputs' summed
        // prior-work repair cost.
        AnvilUpdateEvent event = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(left, right, itemName, 0, player));
        if (event.isCanceled() || event.getOutput().isEmpty()) {
            cost = 0;
            return;
        }
        resultSlots.setItem(0, event.getOutput());
        setMaximumCost(event.getCost());
        repairItemCountCost = event.getMaterialCost();
    }

    public boolean setItemName(String name) {
        // The name is used as given; Minecraft's menu first filters it and refuses names longer
        // than 50 characters.
        if (name == null || name.equals(itemName)) {
            return false;
        }
        itemName = name;
        createResult();
        return true;
    }

    public void setMaximumCost(long value) {
        cost = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }

    public int getCost() {
        return cost;
    }
}
