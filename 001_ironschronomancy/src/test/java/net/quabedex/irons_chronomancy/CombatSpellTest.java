/*
 * Casts combat spells in a fresh TestWorld at a zombie spawned at (0, 0, 6) and checks targeting,
 * mana and health afterwards.
 */
package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.scores.PlayerTeam;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.registry.ModSpells;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CombatSpellTest {
    private TestWorld w;

    @BeforeEach
    void start() throws Exception {
        w = TestWorld.start();
    }

    @Test
    void chronalBoltHurtsTheAimedHostileAndRefusesNothingOrAnAlly() {
        AbstractSpell bolt = ModSpells.CHRONAL_BOLT.get();
        Zombie zombie = w.spawn(EntityType.f_20501_, 0, 0, 6);
        // Looking at (0, 30, 6) aims far above the zombie, so the bolt finds no target, and the
        // refused cast must leave mana unchanged.
        w.lookAt(0, 30, 6);
        float mana = MagicData.getPlayerMagicData(w.player).getMana();
        assertFalse(w.cast(ModSpells.CHRONAL_BOLT, 3));
        assertEquals(mana, MagicData.getPlayerMagicData(w.player).getMana());

        // With the player and the zombie on one team the zombie counts as an ally, so the cast is
        // refused and the zombie keeps full health.
        PlayerTeam team = w.level.m_6188_().m_83492_("friends");
        w.level.m_6188_().m_6546_(w.player.m_6302_(), team);
        w.level.m_6188_().m_6546_(zombie.m_6302_(), team);
        w.lookAt(0, 1, 6);
        assertFalse(w.cast(ModSpells.CHRONAL_BOLT, 3));
        assertEquals(zombie.m_21233_(), zombie.m_21223_());

        // Moving the zombie to a different team makes it a valid target.
        w.level.m_6188_().m_6546_(zombie.m_6302_(), w.level.m_6188_().m_83492_("foes"));
        assertTrue(w.cast(ModSpells.CHRONAL_BOLT, 3));
        // The expected damage is spell power at level 3 times the configured damage multiplier,
        // and all of it must land on the zombie.
        float damage = bolt.getSpellPower(3, w.player) * (float) SpellConfigParameters.damageMultiplier(bolt);
        assertTrue(damage > 0);
        assertEquals(zombie.m_21233_() - damage, zombie.m_21223_(), 1e-4);
    }

    @Test
    void paradoxEchoesThreeTimesTwentyTicksApartEachCappedByLevel() {
        Zombie zombie = w.spawn(EntityType.f_20501_, 0, 0, 6);
        w.lookAt(0, 1, 6);
        assertTrue(w.cast(ModSpells.PARADOX, 2));
        float max = zombie.m_21233_();
        float echo = max * 0.04F;
        w.tick(20);
        assertEquals(max, zombie.m_21223_());
        for (int hit = 1; hit <= 3; hit++) {
            w.tick(1);
            assertEquals(max - hit * echo, zombie.m_21223_(), 1e-4, "echo " + hit);
            w.tick(19);
            assertEquals(max - hit * echo, zombie.m_21223_(), 1e-4, "after echo " + hit);
        }
        w.tick(40);
        assertEquals(max - 3 * echo, zombie.m_21223_(), 1e-4);
    }
}
