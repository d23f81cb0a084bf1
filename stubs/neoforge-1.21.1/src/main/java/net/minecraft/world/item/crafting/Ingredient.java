// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.Ingredient: a recipe slot matching any of some items.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient {
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of((buffer, ingredient) -> {
        buffer.writeVarInt(ingredient.items.size());
        ingredient.items.forEach(item -> buffer.writeVarInt(BuiltInRegistries.ITEM.getId(item)));
    }, buffer -> {
        List<Item> items = new ArrayList<>();
        for (int i = buffer.readVarInt(); i > 0; i--) {
            items.add(BuiltInRegistries.ITEM.byId(buffer.readVarInt()));
        }
        return new Ingredient(items);
    });
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = List.copyOf(items);
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike item : items) {
            list.add(item.asItem());
        }
        return new Ingredient(list);
    }

    public boolean test(ItemStack stack) {
        // An ingredient with no items matches nothing here, not even an empty stack; Minecraft's
        // empty ingredient matches only empty stacks.
        return !stack.isEmpty() && items.contains(stack.getItem());
    }

    JsonElement toJson() {
        JsonArray array = new JsonArray();
        for (Item item : items) {
            JsonObject entry = new JsonObject();
            entry.addProperty("item", BuiltInRegistries.ITEM.getKey(item).toString());
            array.add(entry);
        }
        return array.size() == 1 ? array.get(0) : array;
    }

    static Ingredient fromJson(JsonElement json) {
        List<Item> list = new ArrayList<>();
        // Only entries with an item key are read here; Minecraft also accepts tag entries.
        for (JsonElement entry : json.isJsonArray() ? json.getAsJsonArray() : List.of(json)) {
            list.add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getAsJsonObject().get("item").getAsString())));
        }
        return new Ingredient(list);
    }
}
