// Stand-in for Forge 1.20.1 net.minecraftforge.event.entity.living.LivingSwapItemsEvent: a living entity swaps items
// (Hands: main and off hand; cancellable).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

public class LivingSwapItemsEvent extends LivingEvent {
    public LivingSwapItemsEvent(LivingEntity entity) {
        super(entity);
    }

    @Cancelable
    public static class Hands extends LivingSwapItemsEvent {
        public Hands(LivingEntity entity) {
            super(entity);
        }
    }
}
