/*
 * Checks the time upgrade orb in both the vanilla anvil and Iron's arcane anvil. It covers the
 * upgrade ledger written to the result, the cost of each step, and the time spell power given in
 * armour and in the spellbook curio slot. It also covers migration of the two legacy custom data
 * formats, and refusal when that data is malformed. Helpers fill menu slots 0 and 1 and read the
 * output from slot 2; a fresh server per test supplies the player inventory and the attributes.
 */
package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.item.UpgradeData;
import io.redspace.ironsspellbooks.gui.arcane_anvil.ArcaneAnvilMenu;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.quabedex.irons_chronomancy.registry.ModAttributes;
import net.quabedex.irons_chronomancy.registry.ModItems;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

import static org.junit.jupiter.api.Assertions.*;

class UpgradeTest {
    private TestWorld w;

    @BeforeEach
    void start() throws Exception {
        w = TestWorld.start();
    }

    private static ItemStack helmet() {
        return new ItemStack(ModItems.CHRONOMANCER_HELMET.get());
    }

    private static ItemStack orb() {
        return new ItemStack(ModItems.TIME_UPGRADE_ORB.get());
    }

    private AnvilMenu anvil(ItemStack left, ItemStack right) {
        // The anvil is built on the test player's inventory; its output is ready as soon as both
        // input slots are filled.
        AnvilMenu anvil = new AnvilMenu(0, w.player.getInventory());
        put(anvil, left, right);
        return anvil;
    }

    /**
     * Sets the left and right inputs and returns whatever the menu placed in the output slot,
     * possibly an empty stack.
     */
    private static ItemStack put(AbstractContainerMenu menu, ItemStack left, ItemStack right) {
        menu.getSlot(0).set(left);
        menu.getSlot(1).set(right);
        return menu.getSlot(2).getItem();
    }

    /** The entries of the stack's Iron's upgrade ledger, by orb type id. */
    private static Map<String, Integer> upgrades(ItemStack stack) {
        Map<String, Integer> found = new java.util.HashMap<>();
        // Turns each upgrade type into its registry id string so tests can compare against a plain
        // map.
        UpgradeData.getUpgradeData(stack).upgrades().forEach((type, count) -> found.put(type.unwrapKey().orElseThrow().location().toString(), count));
        return found;
    }

    private static ItemStack withData(ItemStack stack, CompoundTag tag) {
        // Replaces the stack's custom data with this tag, the form the legacy formats are read
        // from.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    @Test
    void anvilWithTimeOrbAddsATimePowerUpgradeAtItsCost() {
        AnvilMenu anvil = anvil(helmet(), orb());
        ItemStack result = anvil.getSlot(2).getItem();
        assertEquals(Map.of("irons_chronomancy:time_power", 1), upgrades(result));
        assertEquals("head", UpgradeData.getUpgradeData(result).upgradedSlot());
        // One orb at cost 6 gives one time power level, and exactly one orb is taken from the
        // right slot.
        assertEquals(6, anvil.getCost());
        assertEquals(1, anvil.repairItemCountCost);

        w.player.setItemSlot(EquipmentSlot.HEAD, result);
        w.tick(1);
        // The upgraded helmet is worn for one tick so its attribute modifiers apply, on top of a
        // base of 1.0.
        assertEquals(1.09, w.player.getAttributeValue(ModAttributes.TIME_SPELL_POWER), 1e-9); // helmet 4 % + orb 5 %
    }

    @Test
    void anUpgradedGrimoireGivesItsUpgradeInTheSpellbookSlot() {
        CuriosApi.setCurio(w.player, "spellbook", new ItemStack(ModItems.GRIMOIRE_OF_AGES.get()));
        double plain = w.player.getAttributeValue(ModAttributes.TIME_SPELL_POWER);
        // The grimoire is upgraded as a separate stack and then swapped into the spellbook curio
        // slot, so only the orb's 0.05 is added.
        ItemStack upgraded = anvil(new ItemStack(ModItems.GRIMOIRE_OF_AGES.get()), orb()).getSlot(2).getItem();
        assertEquals("spellbook", UpgradeData.getUpgradeData(upgraded).upgradedSlot());
        CuriosApi.setCurio(w.player, "spellbook", upgraded);
        assertEquals(plain + 0.05, w.player.getAttributeValue(ModAttributes.TIME_SPELL_POWER), 1e-9);
    }

    @Test
    void arcaneAnvilAcceptsTheTimeOrb() {
        ItemStack orb = orb();
        // A new orb has no orb type component, yet the arcane anvil still accepts it.
        assertFalse(orb.has(ComponentRegistry.UPGRADE_ORB_TYPE.get()));
        ItemStack result = put(new ArcaneAnvilMenu(0), new ItemStack(ModItems.EPOCH_STAFF.get()), orb);
        assertEquals(Map.of("irons_chronomancy:time_power", 1), upgrades(result));
        assertEquals("mainhand", UpgradeData.getUpgradeData(result).upgradedSlot());

        ItemStack typed = orb();
        Component name = typed.getItem().getName(typed);
        assertTrue(typed.has(ComponentRegistry.UPGRADE_ORB_TYPE.get()));
        // Asking the item for its name gives the stack the orb type component and Iron's upgrade
        // orb name key.
        assertEquals("item.irons_spellbooks.upgrade_orb", ((MutableComponent) name).getKey());
    }

    @Test
    void legacyCounterIsMigratedIntoIronsLedger() {
        CompoundTag legacy = new CompoundTag();
        legacy.putInt("irons_chronomancy:time_upgrade_level", 2);
        legacy.putString("kept", "yes");
        ItemStack old = withData(helmet(), legacy);
        // Only placing the old helmet in the arcane anvil, the old stack itself is migrated: the
        // legacy counter of 2 becomes ledger entries, the unrelated key stays, and the output
        // holds 3.
        ItemStack result = put(new ArcaneAnvilMenu(0), old, orb());
        assertEquals(Map.of("irons_chronomancy:time_power", 2), upgrades(old));
        assertEquals(Map.of("kept", "yes").keySet(), old.get(DataComponents.CUSTOM_DATA).copyTag().getAllKeys());
        assertEquals(Map.of("irons_chronomancy:time_power", 3), upgrades(result));
    }

    // TimeUpgradeHelper rules

    @Test
    void costRisesBySixPerUpgradeUntilIronsMaximum() {
        ItemStack stack = helmet();
        // Each pass puts the previous output back in the left slot, so the cost goes 6, 12, 18 for
        // upgrades one to three.
        for (int cost : new int[] {6, 12, 18}) {
            AnvilMenu anvil = anvil(stack, orb());
            assertEquals(cost, anvil.getCost());
            stack = anvil.getSlot(2).getItem();
        }
        assertEquals(Map.of("irons_chronomancy:time_power", 3), upgrades(stack));
        // A fourth orb on a helmet with three upgrades gives no output and no cost.
        AnvilMenu full = anvil(stack, orb());
        assertTrue(full.getSlot(2).getItem().isEmpty());
        assertEquals(0, full.getCost());
    }

    @Test
    void anvilNameIsHonouredAndABlankNameClearsIt() {
        AnvilMenu anvil = anvil(helmet(), orb());
        anvil.setItemName("Aeon Crown");
        assertEquals("Aeon Crown", anvil.getSlot(2).getItem().get(DataComponents.CUSTOM_NAME).getString());

        ItemStack named = helmet();
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Old"));
        AnvilMenu blank = anvil(named, orb());
        // A blank name on an item that already has a custom name leaves the output with no custom
        // name.
        blank.setItemName(" ");
        assertFalse(blank.getSlot(2).getItem().has(DataComponents.CUSTOM_NAME));
    }

    @Test
    void onlyTimeUpgradableItemsWithTheTimeOrbAreUpgraded() {
        // A rune is neither an upgradable item nor the time orb, so both pairings give an empty
        // output.
        assertTrue(anvil(new ItemStack(ModItems.TIME_RUNE.get()), orb()).getSlot(2).getItem().isEmpty());
        assertTrue(anvil(helmet(), new ItemStack(ModItems.TIME_RUNE.get())).getSlot(2).getItem().isEmpty());
    }

    @Test
    void legacyListLedgerMigratesWithItsSlot() {
        CompoundTag entry = new CompoundTag();
        entry.putString("id", "irons_chronomancy:time_power");
        entry.putString("slot", "head");
        entry.putInt("upgrades", 2);
        ListTag list = new ListTag();
        list.add(entry);
        CompoundTag tag = new CompoundTag();
        tag.put("ISBUpgrades", list);
        // The legacy list ledger holds two upgrades on the head slot, so the orb takes it to three
        // at cost 18, the third step.
        AnvilMenu anvil = anvil(withData(helmet(), tag), orb());
        ItemStack result = anvil.getSlot(2).getItem();
        assertEquals(Map.of("irons_chronomancy:time_power", 3), upgrades(result));
        assertEquals("head", UpgradeData.getUpgradeData(result).upgradedSlot());
        // The legacy list was the only custom data key, so the migrated output has no custom data
        // left.
        assertFalse(result.has(DataComponents.CUSTOM_DATA));
        assertEquals(18, anvil.getCost());
    }

    @Test
    void malformedLegacyLedgerBlocksUpgradesAndKeepsShowingTheCounter() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("irons_chronomancy:time_upgrade_level", 2);
        // The upgrade data key holds a string instead of a ledger, which both anvils refuse.
        tag.putString("irons_spellbooks:upgrade_data", "not a ledger");
        ItemStack broken = withData(helmet(), tag);
        ItemStack typed = orb();
        // The name is read once so the orb gains its type component before the arcane anvil sees
        // it.
        typed.getItem().getName(typed);
        assertTrue(put(new ArcaneAnvilMenu(0), broken, typed).isEmpty());
        assertTrue(anvil(broken, orb()).getSlot(2).getItem().isEmpty());
        // Refusal leaves the helmet's custom data exactly as it was.
        assertEquals(tag, broken.get(DataComponents.CUSTOM_DATA).copyTag());

        List<Component> tooltip = new ArrayList<>();
        // The tooltip still shows the single time upgrade line read from the legacy counter.
        broken.getItem().appendHoverText(broken, null, tooltip, null);
        assertEquals(List.of("tooltip.irons_chronomancy.time_upgrade"),
                tooltip.stream().map(line -> ((MutableComponent) line).getKey()).toList());
    }
}
