package net.minecraft.world.item;

public enum Tiers {
}
