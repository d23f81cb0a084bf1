// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.enchantment.ItemEnchantments: enchantment levels of an item (by enchantment id).
package net.minecraft.world.item.enchantment;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public record ItemEnchantments(Map<ResourceLocation, Integer> levels) {
}
