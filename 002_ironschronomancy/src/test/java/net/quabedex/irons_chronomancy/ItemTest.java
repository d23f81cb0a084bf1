/*
 * Checks the mod's gear through attribute values on a TestWorld player. Armour modifiers appear
 * while worn and go when removed. The grimoire counts only in the Curios spellbook slot. The
 * amulet and ring add their modifiers. The epoch staff starts, completes or cancels a cast of the
 * spell selected in the equipped grimoire. Values are compared with a 1e-9 tolerance because the
 * sums are doubles.
 */
package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.item.SpellBook;
import io.redspace.ironsspellbooks.network.EquipmentChangedPacket;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.quabedex.irons_chronomancy.registry.ModAttributes;
import net.quabedex.irons_chronomancy.registry.ModItems;
import net.quabedex.irons_chronomancy.registry.ModSpells;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

import static org.junit.jupiter.api.Assertions.*;

class ItemTest {
    private TestWorld w;

    @BeforeEach
    void start() throws Exception {
        w = TestWorld.start();
    }

    private double value(Holder<Attribute> attribute) {
        // Reads the final attribute value after all modifiers have been applied.
        return w.player.getAttributeValue(attribute);
    }

    @Test
    void chronomancerArmourGivesItsModifiersWhileWorn() {
        double mana = value(AttributeRegistry.MAX_MANA);
        w.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.CHRONOMANCER_CHESTPLATE.get()));
        w.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.CHRONOMANCER_HELMET.get()));
        // Armour is checked after a tick, whereas the Curios checks below read straight after
        // setCurio.
        w.tick(1);
        // Helmet and chestplate together give 12 % time spell power, 60 extra mana and 6 % cast
        // time reduction.
        assertEquals(1.12, value(ModAttributes.TIME_SPELL_POWER), 1e-9);
        assertEquals(mana + 60, value(AttributeRegistry.MAX_MANA), 1e-9);
        assertEquals(1.06, value(AttributeRegistry.CAST_TIME_REDUCTION), 1e-9);

        w.player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        w.tick(1);
        // With only the helmet left, 4 % power and 20 mana remain, so the chestplate supplies 8 %
        // and 40.
        assertEquals(1.04, value(ModAttributes.TIME_SPELL_POWER), 1e-9);
        assertEquals(mana + 20, value(AttributeRegistry.MAX_MANA), 1e-9);
    }

    @Test
    void grimoireGivesItsModifiersOnlyInTheSpellbookSlot() {
        double mana = value(AttributeRegistry.MAX_MANA);
        ItemStack grimoire = new ItemStack(ModItems.GRIMOIRE_OF_AGES.get());
        CuriosApi.setCurio(w.player, "belt", grimoire);
        // In the belt slot the grimoire adds nothing, so both values equal the baseline.
        assertEquals(1.0, value(ModAttributes.TIME_SPELL_POWER));
        assertEquals(mana, value(AttributeRegistry.MAX_MANA));

        CuriosApi.setCurio(w.player, "belt", ItemStack.EMPTY);
        CuriosApi.setCurio(w.player, "spellbook", grimoire);
        // In the spellbook slot the grimoire adds 12 % power and 125 mana.
        assertEquals(1.12, value(ModAttributes.TIME_SPELL_POWER), 1e-9);
        assertEquals(mana + 125, value(AttributeRegistry.MAX_MANA), 1e-9);
    }

    @Test
    void amuletAndRingGiveTheirModifiersWhenWorn() {
        double mana = value(AttributeRegistry.MAX_MANA);
        CuriosApi.setCurio(w.player, "necklace", new ItemStack(ModItems.TEMPORAL_AMULET.get()));
        CuriosApi.setCurio(w.player, "ring", new ItemStack(ModItems.TIME_AFFINITY_RING.get()));
        // Combined, the two curios give 10 % resistance, 75 mana, 10 % regeneration and 10 %
        // power.
        assertEquals(1.1, value(ModAttributes.TIME_MAGIC_RESIST), 1e-9);
        assertEquals(mana + 75, value(AttributeRegistry.MAX_MANA), 1e-9);
        assertEquals(1.1, value(AttributeRegistry.MANA_REGEN), 1e-9);
        assertEquals(1.1, value(ModAttributes.TIME_SPELL_POWER), 1e-9);

        CuriosApi.setCurio(w.player, "ring", ItemStack.EMPTY);
        // Removing the ring drops power back to 1.0, so the power bonus comes from the ring alone.
        assertEquals(1.0, value(ModAttributes.TIME_SPELL_POWER), 1e-9);
    }

    /** Grimoire holding chronal bolt and speedup, speedup selected, the staff in the main hand. */
    private ItemStack holdStaffWithSpeedupSelected() {
        ItemStack grimoire = new ItemStack(ModItems.GRIMOIRE_OF_AGES.get());
        ((SpellBook) grimoire.getItem()).addSpell(grimoire, new SpellData(ModSpells.CHRONAL_BOLT.get(), 1));
        ((SpellBook) grimoire.getItem()).addSpell(grimoire, new SpellData(ModSpells.SPEEDUP.get(), 1));
        CuriosApi.setCurio(w.player, "spellbook", grimoire);
        // Selection index 1 is the second spell added, which is speedup.
        new SpellSelectionManager(w.player).makeSelection(1);
        ItemStack staff = new ItemStack(ModItems.EPOCH_STAFF.get());
        w.player.setItemSlot(EquipmentSlot.MAINHAND, staff);
        // The tick comes before callers read attributes, and the staff test relies on it for the
        // 1.22 total.
        w.tick(1);
        return staff;
    }

    @Test
    void epochStaffCastsTheSelectedSpell() {
        ItemStack staff = holdStaffWithSpeedupSelected();
        assertEquals(1.22, value(ModAttributes.TIME_SPELL_POWER), 1e-9); // grimoire 12 % + staff 10 %
        // Using the staff returns CONSUME and starts a cast of the selected spell, not the first
        // one in the book.
        assertEquals(InteractionResult.CONSUME, w.player.gameMode.useItem(w.player, w.level, staff, InteractionHand.MAIN_HAND));
        MagicData magic = MagicData.getPlayerMagicData(w.player);
        assertTrue(magic.isCasting());
        assertSame(ModSpells.SPEEDUP.get(), magic.getCastingSpell().getSpell());
        // Within 20 ticks the cast completes, and speedup raises temporal mining speed above 1.0.
        w.tick(20);
        assertFalse(magic.isCasting());
        assertTrue(value(ModAttributes.TEMPORAL_MINING_SPEED) > 1.0);
    }

    @Test
    void releasingTheEpochStaffMidCastCancelsTheCast() {
        ItemStack staff = holdStaffWithSpeedupSelected();
        w.player.gameMode.useItem(w.player, w.level, staff, InteractionHand.MAIN_HAND);
        // The staff must be the item in use, since releasing acts on that item.
        assertSame(staff, w.player.getUseItem());
        // Releasing stops casting at once. Mining speed still at baseline 20 ticks later shows
        // speedup never took effect.
        w.player.releaseUsingItem();
        assertFalse(MagicData.getPlayerMagicData(w.player).isCasting());
        w.tick(20);
        assertEquals(1.0, value(ModAttributes.TEMPORAL_MINING_SPEED));
    }

    @Test
    void swappingTheEpochStaffMidCastCancelsTheCast() {
        ItemStack staff = holdStaffWithSpeedupSelected();
        w.player.gameMode.useItem(w.player, w.level, staff, InteractionHand.MAIN_HAND);
        MagicData magic = MagicData.getPlayerMagicData(w.player);
        assertTrue(magic.isCasting());

        // Emptying the main hand mid-cast ends the cast by the next tick, and an
        // EquipmentChangedPacket must be among the packets sent to the player.
        w.player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        w.tick(1);
        assertFalse(magic.isCasting());
        assertTrue(w.player.connection.getSent().stream().anyMatch(EquipmentChangedPacket.class::isInstance));
        w.tick(20);
        assertEquals(1.0, value(ModAttributes.TEMPORAL_MINING_SPEED));
    }
}
