// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.ShapelessRecipe: a crafting recipe whose ingredients may lie anywhere in the grid.
package net.minecraft.world.item.crafting;

import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class ShapelessRecipe {
    private final String group;
    private final CraftingBookCategory category;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    public String getGroup() {
        return group;
    }

    public CraftingBookCategory category() {
        return category;
    }

    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPELESS_RECIPE;
    }

    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        private static final MapCodec<ShapelessRecipe> CODEC = new MapCodec<>() {
            @Override
            public void encode(ShapelessRecipe recipe, JsonObject json) {
                json.addProperty("group", recipe.group);
                json.addProperty("category", recipe.category.name().toLowerCase(Locale.ROOT));
                JsonArray ingredients = new JsonArray();
                recipe.ingredients.forEach(ingredient -> ingredients.add(ingredient.toJson()));
                json.add("ingredients", ingredients);
                // The result is written as id and count only; Minecraft's item-stack codec also
                // writes the stack's components.
                JsonObject result = new JsonObject();
                result.addProperty("id", BuiltInRegistries.ITEM.getKey(recipe.result.getItem()).toString());
                result.addProperty("count", recipe.result.getCount());
                json.add("result", result);
            }

            @Override
            public ShapelessRecipe decode(JsonObject json) {
                NonNullList<Ingredient> ingredients = NonNullList.create();
                // No count check is made here; Minecraft's codec rejects a shapeless recipe with
                // no ingredients or more than nine, and rejects empty ingredients.
                for (JsonElement ingredient : json.getAsJsonArray("ingredients")) {
                    ingredients.add(Ingredient.fromJson(ingredient));
                }
                // Only id and count are read, so a components entry on the result is ignored; a
                // missing count gives 1, as in Minecraft.
                JsonObject result = json.getAsJsonObject("result");
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(result.get("id").getAsString())),
                        result.has("count") ? result.get("count").getAsInt() : 1);
                String group = json.has("group") ? json.get("group").getAsString() : "";
                String category = json.has("category") ? json.get("category").getAsString() : "misc";
                return new ShapelessRecipe(group, CraftingBookCategory.valueOf(category.toUpperCase(Locale.ROOT)), stack, ingredients);
            }
        };
        private static final StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> STREAM_CODEC = StreamCodec.of((buffer, recipe) -> {
            buffer.writeUtf(recipe.group);
            buffer.writeEnum(recipe.category);
            buffer.writeVarInt(recipe.ingredients.size());
            recipe.ingredients.forEach(ingredient -> Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, ingredient));
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, recipe.result);
        }, buffer -> {
            String group = buffer.readUtf();
            CraftingBookCategory category = buffer.readEnum(CraftingBookCategory.class);
            NonNullList<Ingredient> ingredients = NonNullList.create();
            for (int i = buffer.readVarInt(); i > 0; i--) {
                ingredients.add(Ingredient.CONTENTS_STREAM_CODEC.decode(buffer));
            }
            return new ShapelessRecipe(group, category, ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer), ingredients);
        });

        @Override
        public MapCodec<ShapelessRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
