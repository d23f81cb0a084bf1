// Stand-in for NeoForge FML 1.21.1 net.neoforged.fml.ModLoader: posts a mod-bus event to every loaded mod's bus.
package net.neoforged.fml;

import net.neoforged.bus.api.Event;

import standin.neoforge.NeoForgeHost;

public final class ModLoader {
    public static <T extends Event> T postEvent(T event) {
        NeoForgeHost.mods().forEach(mod -> mod.bus().post(event));
        return event;
    }
}
