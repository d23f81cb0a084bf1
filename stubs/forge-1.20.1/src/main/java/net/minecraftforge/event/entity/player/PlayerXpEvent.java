// Stand-in for Forge 1.20.1 net.minecraftforge.event.entity.player.PlayerXpEvent: player experience events (PickupXp:
// touching an orb; cancellable).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerXpEvent extends PlayerEvent {
    public PlayerXpEvent(Player player) {
        super(player);
    }

    @Cancelable
    public static class PickupXp extends PlayerXpEvent {
        public PickupXp(Player player) {
            super(player);
        }
    }
}
