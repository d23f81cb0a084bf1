// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.client.extensions.common.ClientExtensionsManager: collects the client extensions at client start.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.fml.ModLoader;

public final class ClientExtensionsManager {
    static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();

    public static void init() { ModLoader.postEvent(new RegisterClientExtensionsEvent()); }
}
