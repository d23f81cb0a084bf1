/*
 * Registers the one recipe serializer the mod defines, for equipment conversion recipes. The
 * serializer comes from EquipmentConversionRecipe.Serializer's no-arg constructor. It becomes
 * available only after register(bus) attaches the deferred register to the mod bus.
 */
package net.quabedex.irons_chronomancy.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.quabedex.irons_chronomancy.recipe.EquipmentConversionRecipe;

/** Recipe serializers. */
public final class ModRecipes {

    private ModRecipes() {
    }

    /**
     * Serializers under the mod's namespace; recipe files pick this serializer by its registered
     * id.
     */
    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.f_256764_, "irons_chronomancy");

    /** Shapeless conversion that carries the input's NBT, enchantments included, onto the result. */
    public static final RegistryObject<RecipeSerializer<EquipmentConversionRecipe>> EQUIPMENT_CONVERSION =
            SERIALIZERS.register("equipment_conversion", EquipmentConversionRecipe.Serializer::new);

    /**
     * Call with the mod bus during setup.
     */
    public static void register(IEventBus bus) {
        SERIALIZERS.register(bus);
    }
}
