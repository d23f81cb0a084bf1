// Stand-in for Forge 1.20.1 net.minecraftforge.network.PacketDistributor: picks the players a message goes to (here every
// player of an entity's level tracks it).
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    /**
     * Forge sends this to the players whose view tracks the entity. This stub sends it to every
     * other player in the entity's server level, however far away they are.
     */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(
            entity -> levelPlayers(entity).stream().filter(player -> player != entity).toList());
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(PacketDistributor::levelPlayers);

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) {
        this.players = players;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(players.apply(input.get()), NetworkDirection.PLAY_TO_CLIENT);
    }

    private static List<ServerPlayer> levelPlayers(Entity entity) {
        return entity.m_9236_() instanceof ServerLevel level ? List.copyOf(level.m_6907_()) : List.of();
    }

    public record PacketTarget(List<ServerPlayer> players, NetworkDirection direction) {
    }
}
