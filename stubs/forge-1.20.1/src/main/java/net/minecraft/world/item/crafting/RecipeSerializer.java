// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.crafting.RecipeSerializer (SRG names): reads a recipe type from JSON and the network, writes it to the network.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T> {
    RecipeSerializer<ShapelessRecipe> f_44077_ = new ShapelessRecipe.Serializer();

    T m_6729_(ResourceLocation id, JsonObject json);

    T m_8005_(ResourceLocation id, FriendlyByteBuf buffer);

    void m_6178_(FriendlyByteBuf buffer, T recipe);
}
