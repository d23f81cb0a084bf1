// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.player.Abilities: a player's flight and creative flags.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
}
