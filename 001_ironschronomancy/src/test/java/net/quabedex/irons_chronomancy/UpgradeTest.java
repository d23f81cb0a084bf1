/*
 * Checks how the time upgrade orb goes through the vanilla anvil and Iron's arcane anvil, and how
 * a legacy per-item counter under TimeUpgradeHelper.LEVEL_TAG is moved into Iron's upgrade ledger.
 * Helpers build stacks and tags, drop two stacks into a menu's input slots 0 and 1 and read slot
 * 2, and flatten a ledger into a map from orb type id to count so tests compare plain maps.
 * Malformed or conflicting ledgers must read as none, must never be removed and must be left
 * untouched by the arcane anvil.
 */
package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.item.UpgradeData;
import io.redspace.ironsspellbooks.gui.arcane_anvil.ArcaneAnvilMenu;
import io.redspace.ironsspellbooks.item.UpgradeOrbTypeData;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.quabedex.irons_chronomancy.item.TimeUpgradeHelper;
import net.quabedex.irons_chronomancy.registry.ModAttributes;
import net.quabedex.irons_chronomancy.registry.ModItems;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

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

    /**
     * The menu is built on the player's inventory; tests read the result from slot 2 of the
     * returned menu.
     */
    private AnvilMenu anvil(ItemStack left, ItemStack right) {
        AnvilMenu anvil = new AnvilMenu(0, w.player.m_150109_());
        put(anvil, left, right);
        return anvil;
    }

    /**
     * Slot 2 is read right after both inputs are set, so this relies on the menu recomputing its
     * result whenever an input changes.
     */
    private static ItemStack put(AbstractContainerMenu menu, ItemStack left, ItemStack right) {
        menu.m_38853_(0).m_5852_(left);
        menu.m_38853_(1).m_5852_(right);
        return menu.m_38853_(2).m_7993_();
    }

    // The entries of the stack's Iron's upgrade ledger, by orb type id
    private static Map<String, Integer> upgrades(ItemStack stack) {
        Map<String, Integer> found = new HashMap<>();
        UpgradeData.getUpgradeData(stack).upgrades()
                .forEach((type, count) -> found.put(type.m_203543_().orElseThrow().m_135782_().toString(), count));
        return found;
    }

    private static ItemStack withTag(ItemStack stack, CompoundTag tag) {
        // Sets the tag through m_41751_ and returns the same stack, so helmet() can be wrapped
        // inline.
        stack.m_41751_(tag);
        return stack;
    }

    /**
     * A tag holding only the legacy counter, at the given level.
     */
    private static CompoundTag legacy(int level) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(TimeUpgradeHelper.LEVEL_TAG, level);
        return tag;
    }

    @Test
    void anvilWithTimeOrbAddsATimePowerUpgradeAtItsCost() {
        AnvilMenu anvil = anvil(helmet(), orb());
        ItemStack result = anvil.m_38853_(2).m_7993_();
        assertEquals(Map.of("irons_chronomancy:time_power", 1), upgrades(result));
        assertEquals("head", UpgradeData.getUpgradeData(result).upgradedSlot());
        // The anvil reports 6 from m_39028_, and f_39000_ holds 1.
        assertEquals(6, anvil.m_39028_());
        assertEquals(1, anvil.f_39000_);

        w.player.m_8061_(EquipmentSlot.HEAD, result);
        // The attribute is read one tick after the helmet is equipped.
        w.tick(1);
        assertEquals(1.09, w.player.m_21133_(ModAttributes.TIME_SPELL_POWER.get()), 1e-9); // helmet 4 % + orb 5 %
    }

    @Test
    void arcaneAnvilAcceptsTheTimeOrb() {
        ItemStack orb = orb();
        // The orb starts without a tag; after the arcane anvil it carries the time_power type key,
        // while its item still names Iron's upgrade orb.
        assertFalse(orb.m_41782_());
        ItemStack result = put(new ArcaneAnvilMenu(0), ModItems.EPOCH_STAFF.get().m_7968_(), orb);
        assertEquals(Map.of("irons_chronomancy:time_power", 1), upgrades(result));
        assertEquals("mainhand", UpgradeData.getUpgradeData(result).upgradedSlot());
        assertEquals("irons_chronomancy:time_power", orb.m_41783_().m_128461_(UpgradeOrbTypeData.KEY));
        assertEquals("item.irons_spellbooks.upgrade_orb", orb.m_41720_().m_7626_(orb).m_6111_());
    }

    @Test
    void legacyCounterIsMigratedIntoIronsLedger() {
        CompoundTag tag = legacy(2);
        // An unrelated key that migration must keep.
        tag.m_128359_("kept", "yes");
        ItemStack old = withTag(helmet(), tag);
        // Going through the arcane anvil migrates the input stack itself: its legacy key is gone,
        // its count stays 2, and the result holds 2 + 1 = 3.
        ItemStack result = put(new ArcaneAnvilMenu(0), old, orb());
        assertEquals(Set.of("kept", UpgradeData.KEY), old.m_41783_().m_128431_());
        assertEquals(Map.of("irons_chronomancy:time_power", 2), upgrades(old));
        assertEquals(Map.of("irons_chronomancy:time_power", 3), upgrades(result));
    }

    // 1.20.1 keeps the ledgers in NBT: NativeUpgradeDataMixin migrates before Iron's own getters read or remove them

    @Test
    void ironsGettersMigrateTheLegacyCounterInPlace() {
        ItemStack stack = withTag(helmet(), legacy(2));
        // hasUpgradeData alone triggers the move, leaving UpgradeData.KEY as the only key in the
        // tag.
        assertTrue(UpgradeData.hasUpgradeData(stack));
        assertEquals(Set.of(UpgradeData.KEY), stack.m_41783_().m_128431_());
        assertEquals(Map.of("irons_chronomancy:time_power", 2), upgrades(stack));
        assertEquals("head", UpgradeData.getUpgradeData(stack).upgradedSlot());

        ItemStack removed = withTag(helmet(), legacy(1));
        // Removing from a legacy-only stack also clears the migrated ledger, so the stack ends
        // with no tag.
        UpgradeData.removeUpgradeData(removed);
        assertFalse(removed.m_41782_());
    }

    @Test
    void unreadableLedgerReadsAsNoneIsNeverRemovedAndClearsTheArcaneResult() {
        // First case: the ledger key holds a plain string next to a legacy counter of 2.
        CompoundTag malformed = legacy(2);
        malformed.m_128359_(UpgradeData.KEY, "not a ledger");
        // Second case: a head ledger, plus a chest ledger under the legacy key, on top of a legacy
        // counter of 1.
        CompoundTag conflicting = legacy(1);
        UpgradeData.set(withTag(helmet(), conflicting), new UpgradeData(Map.of(), "head"));
        conflicting.m_128365_(UpgradeData.LEGACY_KEY, UpgradeData.LEGACY_CODEC.encodeStart(NbtOps.f_128958_,
                new UpgradeData(Map.of(), "chest")).result().orElseThrow()); // the two ledgers disagree
        for (CompoundTag tag : new CompoundTag[] {malformed, conflicting}) {
            // Copied before any read, so each later comparison shows that the tag was never
            // rewritten.
            CompoundTag kept = tag.m_6426_();
            ItemStack broken = withTag(helmet(), tag);
            assertSame(UpgradeData.NONE, UpgradeData.getUpgradeData(broken));
            UpgradeData.removeUpgradeData(broken);
            assertEquals(kept, broken.m_41783_());

            ArcaneAnvilMenu arcane = new ArcaneAnvilMenu(0);
            // A clean helmet first proves this menu yields a result, so the empty result after
            // swapping in the broken helmet comes from its ledger.
            assertFalse(put(arcane, helmet(), orb()).m_41619_());
            arcane.m_38853_(0).m_5852_(broken);
            assertTrue(arcane.m_38853_(2).m_7993_().m_41619_());
            assertEquals(kept, broken.m_41783_());
        }
    }

    @Test
    void onlyUntypedTimeOrbsAreGivenTheTimeType() {
        // A non-orb item gets no type from the lookup and gains no tag from it.
        ItemStack rune = new ItemStack(ModItems.TIME_RUNE.get());
        assertNull(UpgradeOrbTypeData.get(rune));
        assertFalse(rune.m_41782_());
        ItemStack typed = orb();
        // An orb already typed with an unknown id: the lookup returns null and the id stays as
        // written rather than being replaced by time_power.
        typed.m_41784_().m_128359_(UpgradeOrbTypeData.KEY, "irons_chronomancy:unknown");
        assertNull(UpgradeOrbTypeData.get(typed));
        assertEquals("irons_chronomancy:unknown", typed.m_41783_().m_128461_(UpgradeOrbTypeData.KEY));
    }
}
