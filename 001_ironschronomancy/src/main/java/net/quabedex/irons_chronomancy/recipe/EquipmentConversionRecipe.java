/*
 * Builds a shapeless crafting result and then copies onto it the tag of the first grid stack that
 * matches the recipe's first ingredient. The nested serializer reads and writes through the
 * vanilla shapeless serializer and re-wraps each decoded recipe as this type, so the override
 * above still runs after loading or network sync.
 */
package net.quabedex.irons_chronomancy.recipe;

import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.quabedex.irons_chronomancy.registry.ModRecipes;

/**
 * A shapeless recipe that carries the NBT of the input matching its first ingredient
 * (enchantments included) onto the result.
 */
public final class EquipmentConversionRecipe extends ShapelessRecipe {

    public EquipmentConversionRecipe(ResourceLocation id, String group, CraftingBookCategory category,
                                     ItemStack result, NonNullList<Ingredient> ingredients) {
        super(id, group, category, result, ingredients);
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) {
        ItemStack output = super.m_5874_(container, access);
        // The ingredient at index 0 chooses which input supplies the tag, so the recipe needs at
        // least one ingredient.
        Ingredient base = m_7527_().get(0);
        // Copy the first matching input's tag onto the output.
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack source = container.m_8020_(i);
            // Slots are scanned in order, and the first stack that passes wins. For example, with
            // matches in slots 1 and 4, only slot 1's tag is used.
            if (base.test(source)) {
                // An untagged first match leaves the tag from the parent's result untouched.
                if (source.m_41782_()) {
                    output.m_41751_(source.m_41783_().m_6426_());
                }
                // The search stops at the first match even if it had no tag, so later tagged
                // matches are ignored.
                break;
            }
        }
        return output;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.EQUIPMENT_CONVERSION.get();
    }

    /** Delegates to vanilla's shapeless serializer, rebuilding as this type. */
    public static final class Serializer implements RecipeSerializer<EquipmentConversionRecipe> {

        private final ShapelessRecipe.Serializer vanilla = new ShapelessRecipe.Serializer();

        private EquipmentConversionRecipe wrap(ShapelessRecipe recipe) {
            // The result stack is copied before it is handed to the new recipe.
            return new EquipmentConversionRecipe(recipe.m_6423_(), recipe.m_6076_(),
                    recipe.m_245232_(), recipe.m_8043_(RegistryAccess.f_243945_).m_41777_(),
                    recipe.m_7527_());
        }

        @Override
        public EquipmentConversionRecipe m_6729_(ResourceLocation id, JsonObject json) {
            return wrap(vanilla.m_6729_(id, json));
        }

        @Override
        public EquipmentConversionRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            return wrap(vanilla.m_8005_(id, buf));
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, EquipmentConversionRecipe recipe) {
            // Writing keeps the vanilla layout, which is the layout the read path above expects.
            vanilla.m_6178_(buf, recipe);
        }
    }
}
