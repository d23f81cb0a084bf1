package net.minecraft.world.item;

public class ArmorItem extends Item {
}
