// Stand-in for the game's start: loads the mods as Forge 1.20.1 does, starts a server, logs a player in, ticks for a few
// seconds and prints what the mods registered and that the server ran.
package standin.forge;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.network.NetworkRegistry;

import standin.mixin.MixinHost;

public final class Start {
    private Start() {}

    public static void main(String[] args) throws Exception {
        List<ForgeHost.LoadedMod> mods = ForgeHost.load(Dist.DEDICATED_SERVER);
        System.out.println("Mods: " + mods.stream().map(ForgeHost.LoadedMod::id).toList());
        System.out.println("Mixin configs: " + MixinHost.configs());
        String modId = args.length > 0 ? args[0] : mods.get(mods.size() - 1).id();
        for (Registry<?> registry : BuiltInRegistries.f_257047_) {
            List<String> ids = registry.m_6566_().stream().filter(id -> id.m_135827_().equals(modId))
                    .map(Object::toString).sorted().toList();
            if (!ids.isEmpty()) System.out.println(registry.m_123023_().m_135782_() + " (" + ids.size() + "): " + ids);
        }
        NetworkRegistry.channels().forEach((name, channel) -> {
            if (name.m_135827_().equals(modId)) System.out.println("Channel " + name + ": " + channel.messageTypes().stream()
                    .map(Class::getSimpleName).sorted().toList());
        });
        ForgeHost.TAB_CONTENTS.forEach((tab, items) -> System.out.println("Tab " + tab + ": " + items.stream()
                .map(stack -> BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString()).collect(Collectors.joining(", "))));
        MinecraftServer server = ForgeHost.startServer();
        ServerPlayer player = ForgeHost.login(server, "Chronomancer");
        System.out.println("Attributes of the player (" + modId + "): " + BuiltInRegistries.f_256951_.m_6579_().stream()
                .filter(entry -> entry.getKey().m_135782_().m_135827_().equals(modId) && player.m_21051_(entry.getValue()) != null)
                .map(entry -> entry.getKey().m_135782_() + "=" + player.m_21133_(entry.getValue())).toList());
        System.out.println("Interfaces mixed into Entity: " + List.of(Entity.class.getInterfaces()));
        ForgeHost.tick(server, 100);
        System.out.println("Server ticked " + server.m_129921_() + " times; player at " + player.m_20182_());
    }
}
