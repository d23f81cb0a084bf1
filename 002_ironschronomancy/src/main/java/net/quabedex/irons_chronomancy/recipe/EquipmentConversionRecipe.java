/*
 * A shapeless crafting recipe whose result takes over item data from the input that matches its
 * first ingredient, so converted equipment keeps its enchantments, damage, name, dye and upgrades.
 * assemble builds the ordinary shapeless result, finds the first grid slot the base ingredient
 * accepts, and copies a fixed set of data components from that stack onto the result. The nested
 * Serializer delegates to the vanilla shapeless serializer for both the data codec and the network
 * codec, so recipe files use the plain shapeless format under this recipe's serializer id.
 */
package net.quabedex.irons_chronomancy.recipe;

import com.mojang.serialization.MapCodec;

import io.redspace.ironsspellbooks.registries.ComponentRegistry;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.quabedex.irons_chronomancy.registry.ModRecipes;

public final class EquipmentConversionRecipe extends ShapelessRecipe
{
    /**
     * Passes everything to ShapelessRecipe unchanged; only assemble and getSerializer differ from
     * plain shapeless behaviour.
     */
    public EquipmentConversionRecipe(String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients)
    {
        super(group, category, result, ingredients);
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries)
    {
        // The shapeless result is the stack that receives the copied components. An empty result,
        // or a recipe with no ingredients and so no base item, is returned without any copying.
        ItemStack output = super.assemble(input, registries);
        if (output.isEmpty() || getIngredients().isEmpty())
        {
            return output;
        }

        // The first listed ingredient is the base item, so ingredient order in the recipe data
        // matters. For example, with ingredients [helmet, rune], the helmet's data is carried over
        // and the rune's is not.
        Ingredient base = getIngredients().get(0);
        // Only the first slot the base ingredient accepts is used, because of the break after
        // copying. If two stacks in the grid match, the earlier slot wins.
        for (int i = 0; i < input.size(); i++)
        {
            ItemStack source = input.getItem(i);
            if (!base.test(source))
            {
                continue;
            }

            // Each listed component present on the source overwrites the result's own value.
            // Components not listed here keep whatever the result defines.
            copy(source, output, DataComponents.CUSTOM_DATA);
            copy(source, output, DataComponents.ENCHANTMENTS);
            copy(source, output, DataComponents.STORED_ENCHANTMENTS);
            copy(source, output, DataComponents.DAMAGE);
            copy(source, output, DataComponents.UNBREAKABLE);
            copy(source, output, DataComponents.REPAIR_COST);
            copy(source, output, DataComponents.CUSTOM_NAME);
            copy(source, output, DataComponents.LORE);
            copy(source, output, DataComponents.DYED_COLOR);
            copy(source, output, DataComponents.CUSTOM_MODEL_DATA);
            // The upgrade component comes from the Iron's Spellbooks component registry and is
            // resolved through get() at craft time.
            copy(source, output, ComponentRegistry.UPGRADE_DATA.get());
            break;
        }

        return output;
    }

    /**
     * When the source lacks the component, the target is left as it is rather than having that
     * component removed.
     */
    private static <T> void copy(ItemStack from, ItemStack to, DataComponentType<T> type)
    {
        T value = from.get(type);
        if (value != null)
        {
            to.set(type, value);
        }
    }

    @Override
    public RecipeSerializer<?> getSerializer()
    {
        // Returning this registered serializer makes the recipe written and synced under the
        // equipment_conversion id rather than the vanilla shapeless one.
        return ModRecipes.EQUIPMENT_CONVERSION.get();
    }

    public static final class Serializer implements RecipeSerializer<EquipmentConversionRecipe>
    {
        /**
         * Vanilla serializer whose codecs are adapted to this type by wrap and unwrap.
         */
        private final ShapelessRecipe.Serializer vanilla = new ShapelessRecipe.Serializer();

        private EquipmentConversionRecipe wrap(ShapelessRecipe original)
        {
            // Rebuilds the decoded vanilla recipe as this type. The result is read with an empty
            // registry access and copied, and the same ingredient list object is passed on.
            return new EquipmentConversionRecipe(original.getGroup(), original.category(), original.getResultItem(RegistryAccess.EMPTY).copy(), original.getIngredients());
        }

        private ShapelessRecipe unwrap(EquipmentConversionRecipe converted)
        {
            return new ShapelessRecipe(converted.getGroup(), converted.category(), converted.getResultItem(RegistryAccess.EMPTY).copy(), converted.getIngredients());
        }

        @Override
        public MapCodec<EquipmentConversionRecipe> codec()
        {
            // xmap decodes through wrap and encodes through unwrap, so data read or written in
            // either direction stays in the vanilla shapeless layout.
            return vanilla.codec().xmap(this::wrap, this::unwrap);
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, EquipmentConversionRecipe> streamCodec()
        {
            // The network codec is adapted the same way, so clients receive the recipe in vanilla
            // shapeless form and rebuild this type.
            return vanilla.streamCodec().map(this::wrap, this::unwrap);
        }
    }
}
