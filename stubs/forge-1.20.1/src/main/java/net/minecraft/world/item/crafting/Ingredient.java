// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.crafting.Ingredient (SRG names): a recipe slot matching any of some items.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = List.copyOf(items);
    }

    public static Ingredient m_43929_(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike item : items) {
            list.add(item.m_5456_());
        }
        return new Ingredient(list);
    }

    /**
     * An ingredient with no items never matches here; in Minecraft an empty ingredient matches the
     * empty stack.
     */
    @Override
    public boolean test(ItemStack stack) {
        return stack != null && !stack.m_41619_() && items.contains(stack.m_41720_());
    }

    /**
     * Only item entries are read here; Minecraft also accepts tag entries.
     */
    public static Ingredient m_43917_(JsonElement json) {
        List<Item> list = new ArrayList<>();
        for (JsonElement entry : json.isJsonArray() ? json.getAsJsonArray() : List.of(json)) {
            list.add(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(entry.getAsJsonObject().get("item").getAsString())));
        }
        return new Ingredient(list);
    }

    public void m_43923_(FriendlyByteBuf buffer) {
        buffer.m_130130_(items.size());
        items.forEach(item -> buffer.m_130130_(BuiltInRegistries.f_257033_.m_7447_(item)));
    }

    public static Ingredient m_43940_(FriendlyByteBuf buffer) {
        List<Item> items = new ArrayList<>();
        for (int i = buffer.m_130242_(); i > 0; i--) {
            items.add(BuiltInRegistries.f_257033_.m_7942_(buffer.m_130242_()));
        }
        return new Ingredient(items);
    }
}
