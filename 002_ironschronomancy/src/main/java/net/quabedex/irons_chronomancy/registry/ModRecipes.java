/*
 * Registers the serializer for the equipment conversion recipe under the irons_chronomancy
 * namespace. Recipe files select it by the equipment_conversion id, and
 * EquipmentConversionRecipe.getSerializer returns this same holder.
 */
package net.quabedex.irons_chronomancy.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.quabedex.irons_chronomancy.recipe.EquipmentConversionRecipe;

public final class ModRecipes
{
    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister.create(
        Registries.RECIPE_SERIALIZER, "irons_chronomancy"
    );

    public static final Supplier<RecipeSerializer<EquipmentConversionRecipe>> EQUIPMENT_CONVERSION = SERIALIZERS.register(
        "equipment_conversion",
        EquipmentConversionRecipe.Serializer::new
    );

    private ModRecipes()
    {
    }

    public static void register(IEventBus bus)
    {
        SERIALIZERS.register(bus);
    }
}
