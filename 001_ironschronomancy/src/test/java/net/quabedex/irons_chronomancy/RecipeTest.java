/*
 * Checks that the equipment conversion recipe copies the NBT of the first matching base item into
 * its result. recipe parses the fixed JSON through the mod's registered serializer on each call,
 * craft lays the given stacks out in a one-row grid and assembles the result, and usedHelmet
 * builds a helmet with a rich tag from an anvil upgrade plus hand-set damage, enchantment and a
 * foreign key.
 */
package net.quabedex.irons_chronomancy;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.redspace.ironsspellbooks.api.item.UpgradeData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.quabedex.irons_chronomancy.recipe.EquipmentConversionRecipe;
import net.quabedex.irons_chronomancy.registry.ModItems;
import net.quabedex.irons_chronomancy.registry.ModRecipes;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RecipeTest {
    // Two helmets and a rune make a chestplate that keeps the first helmet's NBT
    private static final String JSON = """
            {"type": "irons_chronomancy:equipment_conversion", "category": "equipment",
             "ingredients": [{"item": "irons_chronomancy:chronomancer_helmet"}, {"item": "irons_chronomancy:chronomancer_helmet"},
                             {"item": "irons_chronomancy:time_rune"}],
             "result": {"item": "irons_chronomancy:chronomancer_chestplate"}}""";
    private TestWorld w;

    @BeforeEach
    void start() throws Exception {
        w = TestWorld.start();
    }

    private static EquipmentConversionRecipe recipe() {
        return ModRecipes.EQUIPMENT_CONVERSION.get().m_6729_(IronsChronomancy.id("chestplate_from_helmets"),
                (JsonObject) JsonParser.parseString(JSON));
    }

    private ItemStack craft(ItemStack... grid) {
        // Width grid.length and height 1 put the stacks in one row in argument order, which
        // decides which helmet counts as first.
        TransientCraftingContainer container = new TransientCraftingContainer(null, grid.length, 1);
        for (int i = 0; i < grid.length; i++) container.m_6836_(i, grid[i]);
        return recipe().m_5874_(container, w.level.m_9598_());
    }

    private static ItemStack named(ItemStack stack, String name) {
        return stack.m_41714_(Component.m_237113_(name));
    }

    // A helmet upgraded once on the anvil, then named, worn, enchanted and given data of another mod
    private ItemStack usedHelmet(String name) {
        AnvilMenu anvil = new AnvilMenu(0, w.player.m_150109_());
        anvil.m_38853_(0).m_5852_(new ItemStack(ModItems.CHRONOMANCER_HELMET.get()));
        anvil.m_38853_(1).m_5852_(new ItemStack(ModItems.TIME_UPGRADE_ORB.get()));
        // The anvil's output slot gives the upgraded helmet, which is then named.
        ItemStack helmet = named(anvil.m_38853_(2).m_7993_(), name);
        // The upgraded, named helmet already has a tag, which the puts below extend.
        CompoundTag tag = helmet.m_41783_();
        tag.m_128405_("Damage", 40);
        CompoundTag protection = new CompoundTag();
        protection.m_128359_("id", "minecraft:protection");
        protection.m_128405_("lvl", 2);
        ListTag enchantments = new ListTag();
        enchantments.add(protection);
        tag.m_128365_("Enchantments", enchantments);
        tag.m_128359_("othermod:owner", "Chronomancer");
        return helmet;
    }

    @Test
    void conversionResultCarriesTheFirstMatchingInputsNbt() {
        ItemStack first = usedHelmet("First");
        ItemStack second = named(new ItemStack(ModItems.CHRONOMANCER_HELMET.get()), "Second");
        ItemStack rune = named(new ItemStack(ModItems.TIME_RUNE.get()), "Rune");
        // The rune comes first in the grid, yet first is still the first base, since only helmets
        // are bases.
        ItemStack result = craft(rune, first, second);

        assertTrue(result.m_150930_(ModItems.CHRONOMANCER_CHESTPLATE.get()));
        // Equal but not the same object, so changing the result's tag leaves the input's tag
        // alone.
        assertEquals(first.m_41783_(), result.m_41783_());
        assertNotSame(first.m_41783_(), result.m_41783_());
        assertTrue(result.m_41793_());
        assertEquals(UpgradeData.getUpgradeData(first), UpgradeData.getUpgradeData(result));
    }

    // EquipmentConversionRecipe rules: 1.20.1 copies the whole tag of the first base only

    @Test
    void aPlainFirstBaseGivesAPlainResultWhateverFollows() {
        // A plain helmet comes first: the result has no tag, even though the later helmet carries
        // one.
        ItemStack result = craft(new ItemStack(ModItems.CHRONOMANCER_HELMET.get()), usedHelmet("Later"),
                named(new ItemStack(ModItems.TIME_RUNE.get()), "Rune"));
        assertTrue(result.m_150930_(ModItems.CHRONOMANCER_CHESTPLATE.get()));
        assertFalse(result.m_41782_());
    }
}
