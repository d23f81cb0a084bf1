package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
}
