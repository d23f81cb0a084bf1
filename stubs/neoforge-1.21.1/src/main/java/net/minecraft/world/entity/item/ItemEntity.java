// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.item.ItemEntity: a dropped item stack.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        // Vanilla also moves, merges and despawns items here; only the delay counts down.
        super.tick();
        if (pickupDelay > 0 && pickupDelay != 32767) {
            pickupDelay--;
        }
    }

    public void setPickUpDelay(int pickupDelay) {
        this.pickupDelay = pickupDelay;
    }

    /** Picked up by a touching player unless ItemEntityPickupEvent.Pre forbids it. */
    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide) {
            return;
        }
        TriState canPickup = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, this)).canPickup();
        if (canPickup == TriState.FALSE) {
            return;
        }
        int count = item.getCount();
        // Vanilla also checks the item's target player and posts ItemEntityPickupEvent.Post.
        if ((pickupDelay == 0 || canPickup == TriState.TRUE) && player.getInventory().add(item) && item.isEmpty()) {
            discard();
            item.setCount(count);
        }
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }
}
