// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.Items: the vanilla items (air, the item of empty stacks, and the elytra).
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item(new Item.Properties());
    public static final Item ELYTRA = new Item(new Item.Properties());
}
