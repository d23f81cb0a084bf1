// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.event.entity.player.PlayerXpEvent: player experience events (PickupXp: touching an orb; cancellable).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerXpEvent extends PlayerEvent {
    protected PlayerXpEvent(Player player) {
        super(player);
    }

    /**
     * This carries no orb, unlike NeoForge's PickupXp, which gives it through getOrb.
     */
    public static class PickupXp extends PlayerXpEvent implements ICancellableEvent {
        public PickupXp(Player player) {
            super(player);
        }
    }
}
