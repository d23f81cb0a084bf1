// Stand-in for the game's start: loads the mods as NeoForge does, starts a server, logs a player in, ticks for a
// few seconds and prints what the mods registered and that the server ran.
package standin.neoforge;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import standin.mixin.MixinHost;

public final class Start {
    private Start() {}

    /**
     * Unlike the game's own main, no launch options are parsed: the only argument read is an
     * optional mod id that filters the printed output, defaulting to the last mod loaded.
     */
    public static void main(String[] args) throws Exception {
        List<NeoForgeHost.LoadedMod> mods = NeoForgeHost.load(Dist.DEDICATED_SERVER);
        System.out.println("Mods: " + mods.stream().map(NeoForgeHost.LoadedMod::id).toList());
        System.out.println("Mixin configs: " + MixinHost.configs());
        String modId = args.length > 0 ? args[0] : mods.get(mods.size() - 1).id();
        for (Map.Entry<ResourceKey<Registry<?>>, Registry<?>> registry : BuiltInRegistries.REGISTRY.entrySet()) {
            List<String> ids = registry.getValue().keySet().stream().filter(id -> id.getNamespace().equals(modId))
                    .map(Object::toString).sorted().toList();
            if (!ids.isEmpty()) System.out.println(registry.getKey().location() + " (" + ids.size() + "): " + ids);
        }
        System.out.println("Payloads: " + NetworkRegistry.payloadTypes().stream()
                .filter(id -> id.getNamespace().equals(modId)).toList());
        NeoForgeHost.TAB_CONTENTS.forEach((tab, items) -> System.out.println("Tab " + tab + ": "
                + items.stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).collect(Collectors.joining(", "))));
        MinecraftServer server = NeoForgeHost.startServer();
        ServerPlayer player = NeoForgeHost.login(server, "Chronomancer");
        System.out.println("Attributes of the player (" + modId + "): " + BuiltInRegistries.ATTRIBUTE.holders()
                .filter(holder -> holder.key().location().getNamespace().equals(modId) && player.getAttribute(holder) != null)
                .map(holder -> holder.key().location() + "=" + player.getAttributeValue(holder)).toList());
        System.out.println("Interfaces mixed into Entity: " + List.of(net.minecraft.world.entity.Entity.class.getInterfaces()));
        NeoForgeHost.tick(server, 100);
        System.out.println("Server ticked " + server.getTickCount() + " times; player at " + player.position());
    }
}
