// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.crafting.ShapelessRecipe (SRG names): a crafting recipe whose ingredients may lie anywhere in the grid.
package net.minecraft.world.item.crafting;

import java.util.Locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft's shapeless recipe, this class implements no recipe interface and has no
 * matches check, so it cannot test a crafting grid.
 */
public class ShapelessRecipe {
    private final ResourceLocation id;
    private final String group;
    private final CraftingBookCategory category;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(ResourceLocation id, String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.id = id;
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    public ResourceLocation m_6423_() {
        return id;
    }

    public String m_6076_() {
        return group;
    }

    public CraftingBookCategory m_245232_() {
        return category;
    }

    public ItemStack m_8043_(RegistryAccess registries) {
        return result;
    }

    public NonNullList<Ingredient> m_7527_() {
        return ingredients;
    }

    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registries) {
        return result.m_41777_();
    }

    public RecipeSerializer<?> m_7707_() {
        return RecipeSerializer.f_44077_;
    }

    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        @Override
        public ShapelessRecipe m_6729_(ResourceLocation id, JsonObject json) {
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            // Every listed ingredient is kept with no count limit here; Minecraft skips empty
            // ingredients and rejects a recipe with none or more than the grid holds.
            for (JsonElement ingredient : json.getAsJsonArray("ingredients")) {
                ingredients.add(Ingredient.m_43917_(ingredient));
            }
            JsonObject result = json.getAsJsonObject("result");
            ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(result.get("item").getAsString())),
                    result.has("count") ? result.get("count").getAsInt() : 1);
            String group = json.has("group") ? json.get("group").getAsString() : "";
            // An unknown category name throws from valueOf here; Minecraft falls back to MISC.
            String category = json.has("category") ? json.get("category").getAsString() : "misc";
            return new ShapelessRecipe(id, group, CraftingBookCategory.valueOf(category.toUpperCase(Locale.ROOT)), stack, ingredients);
        }

        @Override
        public ShapelessRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            String group = buffer.m_130277_();
            CraftingBookCategory category = buffer.m_130066_(CraftingBookCategory.class);
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            for (int i = buffer.m_130242_(); i > 0; i--) {
                ingredients.add(Ingredient.m_43940_(buffer));
            }
            return new ShapelessRecipe(id, group, category, buffer.m_130267_(), ingredients);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, ShapelessRecipe recipe) {
            buffer.m_130070_(recipe.group);
            buffer.m_130068_(recipe.category);
            buffer.m_130130_(recipe.ingredients.size());
            recipe.ingredients.forEach(ingredient -> ingredient.m_43923_(buffer));
            buffer.m_130055_(recipe.result);
        }
    }
}
