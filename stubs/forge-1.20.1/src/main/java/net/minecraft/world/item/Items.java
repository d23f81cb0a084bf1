// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.Items (SRG names): the vanilla items (air, the item of empty stacks, and the elytra).
package net.minecraft.world.item;

public class Items {
    public static final Item f_41852_ = new Item(new Item.Properties());
    public static final Item f_42741_ = new Item(new Item.Properties());
}
