// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.player.Inventory: a player's 36 main slots; picked-up stacks merge, then fill empty slots.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private static final int MAX_STACK = 64;
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    /** Adds as much of the stack as fits, shrinking it; true if anything was added. */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.isEmpty() && ItemStack.matches(slot.copyWithCount(1), stack.copyWithCount(1)) && slot.getCount() < MAX_STACK) {
                int moved = Math.min(stack.getCount(), MAX_STACK - slot.getCount());
                slot.setCount(slot.getCount() + moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copy());
                stack.setCount(0);
            }
        }
        return stack.getCount() < before;
    }

    public int countItem(Item item) {
        return items.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }
}
