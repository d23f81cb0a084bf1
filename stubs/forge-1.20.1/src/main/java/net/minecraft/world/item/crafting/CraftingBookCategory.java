// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.crafting.CraftingBookCategory: the recipe book tab of a crafting recipe.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    BUILDING,
    REDSTONE,
    EQUIPMENT,
    MISC
}
