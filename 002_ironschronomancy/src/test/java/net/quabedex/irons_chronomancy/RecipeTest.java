/*
 * Tests the equipment-conversion recipe. A recipe decoded from JSON by its registered serializer
 * turns its inputs into a new item that keeps the data components of the first input in grid order
 * that matches the base. usedHelmet makes a helmet carrying anvil upgrade data plus a name, damage
 * and enchantments, so each carried component can be compared. The tests check the data transfer,
 * a plain result when no base is present, and a network round trip that keeps the recipe's type
 * and behaviour.
 */
package net.quabedex.irons_chronomancy;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;
import io.redspace.ironsspellbooks.api.item.UpgradeData;

import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.quabedex.irons_chronomancy.recipe.EquipmentConversionRecipe;
import net.quabedex.irons_chronomancy.registry.ModItems;
import net.quabedex.irons_chronomancy.registry.ModRecipes;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RecipeTest {
    // Two helmets and a rune make a chestplate that keeps the first helmet's data
    private static final String JSON = """
            {"type": "irons_chronomancy:equipment_conversion", "category": "equipment",
             "ingredients": [{"item": "irons_chronomancy:chronomancer_helmet"}, {"item": "irons_chronomancy:chronomancer_helmet"},
                             {"item": "irons_chronomancy:time_rune"}],
             "result": {"id": "irons_chronomancy:chronomancer_chestplate"}}""";
    private TestWorld w;

    @BeforeEach
    void start() throws Exception {
        w = TestWorld.start();
    }

    private static EquipmentConversionRecipe recipe() {
        // Parses the JSON text and decodes it with the serializer's own codec, the same way the
        // datapack path would.
        return ModRecipes.EQUIPMENT_CONVERSION.get().codec().decode((JsonObject) JsonParser.parseString(JSON));
    }

    /** A helmet upgraded once on the anvil, then named, worn, enchanted and given custom data. */
    private ItemStack usedHelmet(String name) {
        AnvilMenu anvil = new AnvilMenu(0, w.player.getInventory());
        anvil.getSlot(0).set(new ItemStack(ModItems.CHRONOMANCER_HELMET.get()));
        anvil.getSlot(1).set(new ItemStack(ModItems.TIME_UPGRADE_ORB.get()));
        // Reads the anvil's output slot without taking the item, which gives a helmet with upgrade
        // data applied.
        ItemStack helmet = anvil.getSlot(2).getItem();
        helmet.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        helmet.set(DataComponents.DAMAGE, 40);
        helmet.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(Map.of(
                net.minecraft.resources.ResourceLocation.parse("minecraft:protection"), 2)));
        return helmet;
    }

    @Test
    void conversionResultCarriesTheFirstMatchingInputsData() {
        ItemStack first = usedHelmet("First");
        ItemStack second = new ItemStack(ModItems.CHRONOMANCER_HELMET.get());
        second.set(DataComponents.CUSTOM_NAME, Component.literal("Second"));
        ItemStack rune = new ItemStack(ModItems.TIME_RUNE.get());
        rune.set(DataComponents.CUSTOM_NAME, Component.literal("Rune"));
        // The rune comes first in the grid and also has a name, so the result showing "First"
        // proves the data comes from the first matching helmet, not from the first slot.
        ItemStack result = recipe().assemble(CraftingInput.of(3, 1, List.of(rune, first, second)), w.level.registryAccess());

        assertTrue(result.is(ModItems.CHRONOMANCER_CHESTPLATE.get()));
        assertEquals("First", result.get(DataComponents.CUSTOM_NAME).getString());
        assertEquals(40, (int) result.get(DataComponents.DAMAGE));
        assertEquals(first.get(DataComponents.ENCHANTMENTS), result.get(DataComponents.ENCHANTMENTS));
        // Upgrade data is compared through its reader, so the anvil upgrade must carry over too.
        assertEquals(UpgradeData.getUpgradeData(first), UpgradeData.getUpgradeData(result));
    }

    // EquipmentConversionRecipe rules

    @Test
    void withoutAMatchingBaseTheResultIsPlain() {
        ItemStack rune = new ItemStack(ModItems.TIME_RUNE.get());
        rune.set(DataComponents.CUSTOM_NAME, Component.literal("Rune"));
        // With only the rune there is no matching base, and the rune's own name is not copied to
        // the result.
        ItemStack result = recipe().assemble(CraftingInput.of(1, 1, List.of(rune)), w.level.registryAccess());
        assertTrue(result.is(ModItems.CHRONOMANCER_CHESTPLATE.get()));
        assertFalse(result.has(DataComponents.CUSTOM_NAME));
    }

    @Test
    void recipeSentToTheClientStaysAConversion() {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), w.level.registryAccess());
        ModRecipes.EQUIPMENT_CONVERSION.get().streamCodec().encode(buffer, recipe());
        EquipmentConversionRecipe received = ModRecipes.EQUIPMENT_CONVERSION.get().streamCodec().decode(buffer);
        // After the round trip, the recipe still reports the conversion serializer.
        assertSame(ModRecipes.EQUIPMENT_CONVERSION.get(), received.getSerializer());
        // A decoded copy still carries data over: a used helmet's name "Kept" reaches the result.
        ItemStack result = received.assemble(CraftingInput.of(1, 1, List.of(usedHelmet("Kept"))), w.level.registryAccess());
        assertEquals("Kept", result.get(DataComponents.CUSTOM_NAME).getString());
    }
}
