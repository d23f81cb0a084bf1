package net.minecraft.world.entity;

public interface NeutralMob {
}
