/*
 * Checks the mod's equipment in a fresh TestWorld: attribute totals from armour, from curios in
 * given slots and from the epoch staff, and how the staff starts, cancels and flags casts. Curios
 * set through CuriosApi are read back at once, while armour and hand changes are followed by
 * w.tick(1) before the read. Expected values are full totals: base 1.0 plus each item's share, or
 * base mana plus a flat amount.
 */
package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.item.CastingImplementData;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.item.SpellBook;
import io.redspace.ironsspellbooks.network.EquipmentChangedPacket;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkRegistry;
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

    /**
     * Current total of the given attribute on the test player.
     */
    private double value(Supplier<Attribute> attribute) {
        return w.player.m_21133_(attribute.get());
    }

    @Test
    void chronomancerArmourGivesItsModifiersWhileWorn() {
        double mana = value(AttributeRegistry.MAX_MANA);
        w.player.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.CHRONOMANCER_CHESTPLATE.get()));
        w.player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.CHRONOMANCER_HELMET.get()));
        w.tick(1);
        // Chestplate and helmet are worn together here. The second half shows the helmet alone
        // gives 1.04 and +20 mana, so the chestplate adds 0.08 power and +40 mana.
        assertEquals(1.12, value(ModAttributes.TIME_SPELL_POWER), 1e-9);
        assertEquals(mana + 60, value(AttributeRegistry.MAX_MANA), 1e-9);
        assertEquals(1.06, value(AttributeRegistry.CAST_TIME_REDUCTION), 1e-9);

        w.player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        w.tick(1);
        assertEquals(1.04, value(ModAttributes.TIME_SPELL_POWER), 1e-9);
        assertEquals(mana + 20, value(AttributeRegistry.MAX_MANA), 1e-9);
    }

    @Test
    void grimoireGivesItsModifiersOnlyInTheSpellbookSlot() {
        double mana = value(AttributeRegistry.MAX_MANA);
        ItemStack grimoire = new ItemStack(ModItems.GRIMOIRE_OF_AGES.get());
        // In the belt slot the grimoire changes nothing; only the spellbook slot applies +0.12
        // power and +125 mana.
        CuriosApi.setCurio(w.player, "belt", grimoire);
        assertEquals(1.0, value(ModAttributes.TIME_SPELL_POWER));
        assertEquals(mana, value(AttributeRegistry.MAX_MANA));

        CuriosApi.setCurio(w.player, "belt", ItemStack.f_41583_);
        CuriosApi.setCurio(w.player, "spellbook", grimoire);
        assertEquals(1.12, value(ModAttributes.TIME_SPELL_POWER), 1e-9);
        assertEquals(mana + 125, value(AttributeRegistry.MAX_MANA), 1e-9);
    }

    @Test
    void amuletAndRingGiveTheirModifiersWhenWorn() {
        double mana = value(AttributeRegistry.MAX_MANA);
        CuriosApi.setCurio(w.player, "necklace", new ItemStack(ModItems.TEMPORAL_AMULET.get()));
        CuriosApi.setCurio(w.player, "ring", new ItemStack(ModItems.TIME_AFFINITY_RING.get()));
        // Removing only the ring drops time spell power from 1.1 to 1.0, so that 0.1 comes from
        // the ring.
        assertEquals(1.1, value(ModAttributes.TIME_MAGIC_RESIST), 1e-9);
        assertEquals(mana + 75, value(AttributeRegistry.MAX_MANA), 1e-9);
        assertEquals(1.1, value(AttributeRegistry.MANA_REGEN), 1e-9);
        assertEquals(1.1, value(ModAttributes.TIME_SPELL_POWER), 1e-9);

        CuriosApi.setCurio(w.player, "ring", ItemStack.f_41583_);
        assertEquals(1.0, value(ModAttributes.TIME_SPELL_POWER), 1e-9);
    }

    // Grimoire holding chronal bolt and speedup, speedup selected, the staff in the main hand
    private ItemStack holdStaffWithSpeedupSelected() {
        ItemStack grimoire = new ItemStack(ModItems.GRIMOIRE_OF_AGES.get());
        ((SpellBook) grimoire.m_41720_()).addSpell(grimoire, new SpellData(ModSpells.CHRONAL_BOLT.get(), 1));
        ((SpellBook) grimoire.m_41720_()).addSpell(grimoire, new SpellData(ModSpells.SPEEDUP.get(), 1));
        CuriosApi.setCurio(w.player, "spellbook", grimoire);
        // Index 1 is the second spell added, speedup. The tick lets the staff's and the grimoire's
        // modifiers apply before the caller reads them.
        new SpellSelectionManager(w.player).makeSelection(1);
        ItemStack staff = new ItemStack(ModItems.EPOCH_STAFF.get());
        w.player.m_8061_(EquipmentSlot.MAINHAND, staff);
        w.tick(1);
        return staff;
    }

    @Test
    void epochStaffCastsTheSelectedSpell() {
        ItemStack staff = holdStaffWithSpeedupSelected();
        assertEquals(1.22, value(ModAttributes.TIME_SPELL_POWER), 1e-9); // grimoire 12 % + staff 10 %
        // Using the staff returns CONSUME and starts casting speedup; after 20 ticks the cast has
        // ended and temporal mining speed is above 1.0.
        assertEquals(InteractionResult.CONSUME, w.player.f_8941_.m_6261_(w.player, w.level, staff, InteractionHand.MAIN_HAND));
        MagicData magic = MagicData.getPlayerMagicData(w.player);
        assertTrue(magic.isCasting());
        assertSame(ModSpells.SPEEDUP.get(), magic.getCastingSpell().getSpell());
        w.tick(20);
        assertFalse(magic.isCasting());
        assertTrue(value(ModAttributes.TEMPORAL_MINING_SPEED) > 1.0);
    }

    @Test
    void releasingTheEpochStaffMidCastCancelsTheCast() {
        ItemStack staff = holdStaffWithSpeedupSelected();
        w.player.f_8941_.m_6261_(w.player, w.level, staff, InteractionHand.MAIN_HAND);
        // The staff must be the stack in use; m_21253_ ends that use, which must cancel the cast
        // so no speedup modifier exists 20 ticks later.
        assertSame(staff, w.player.m_21211_());
        w.player.m_21253_();
        assertFalse(MagicData.getPlayerMagicData(w.player).isCasting());
        w.tick(20);
        assertEquals(1.0, value(ModAttributes.TEMPORAL_MINING_SPEED));
    }

    @Test
    void swappingTheEpochStaffMidCastCancelsTheCast() {
        ItemStack staff = holdStaffWithSpeedupSelected();
        w.player.f_8941_.m_6261_(w.player, w.level, staff, InteractionHand.MAIN_HAND);
        MagicData magic = MagicData.getPlayerMagicData(w.player);
        assertTrue(magic.isCasting());

        // Emptying the main hand and ticking must cancel the cast and send an
        // EquipmentChangedPacket to this player on the irons_spellbooks main channel.
        w.player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        w.tick(1);
        assertFalse(magic.isCasting());
        assertTrue(NetworkRegistry.channels().get(new ResourceLocation("irons_spellbooks", "main")).getSent().stream()
                .anyMatch(sent -> sent.player() == w.player && sent.message() instanceof EquipmentChangedPacket));
        w.tick(20);
        assertEquals(1.0, value(ModAttributes.TEMPORAL_MINING_SPEED));
    }

    // EpochStaffItem rules: 1.20.1 has no default components; the staff marks its stacks as casting implements

    @Test
    void epochStaffStacksBecomeCastingImplementsWhereTheGameMakesThem() {
        Item staff = ModItems.EPOCH_STAFF.get();
        // The default stack carries the implement flag, a freshly built stack has none until
        // m_7836_ runs, and m_6883_ turns a stack explicitly set to false back to true.
        assertTrue(CastingImplementData.get(staff.m_7968_()));
        ItemStack crafted = new ItemStack(staff), carried = new ItemStack(staff);
        assertFalse(CastingImplementData.has(crafted));
        staff.m_7836_(crafted, w.level, w.player);
        CastingImplementData.set(carried, false);
        staff.m_6883_(carried, w.level, w.player, 0, true);
        assertTrue(CastingImplementData.get(crafted) && CastingImplementData.get(carried));
    }
}
