// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.component.ItemLore: the lore lines of an item.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
}
