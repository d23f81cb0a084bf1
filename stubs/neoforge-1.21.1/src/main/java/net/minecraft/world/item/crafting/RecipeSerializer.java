// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.RecipeSerializer: reads and writes a recipe type (JSON and network).
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface RecipeSerializer<T> {
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = new ShapelessRecipe.Serializer();

    MapCodec<T> codec();

    StreamCodec<RegistryFriendlyByteBuf, T> streamCodec();
}
