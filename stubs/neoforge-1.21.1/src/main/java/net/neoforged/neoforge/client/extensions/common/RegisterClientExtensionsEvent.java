// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent: the mod-bus event giving items their client extensions.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

public class RegisterClientExtensionsEvent extends Event {
    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) {
            if (ClientExtensionsManager.ITEMS.putIfAbsent(item, extensions) != null) throw new IllegalStateException("Duplicate item extensions");
        }
    }
}
