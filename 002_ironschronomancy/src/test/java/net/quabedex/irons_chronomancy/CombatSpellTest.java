/*
 * Checks combat spells in a TestWorld. Chronal bolt must hit only an aimed hostile. Paradox must
 * echo three capped hits, 20 ticks apart. TemporalCombatManager must keep an echo capped even with
 * zero spell resistance, and must refuse, deduplicate and end marks according to scoreboard teams.
 * Each test gets its own world from TestWorld.start.
 */
package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.scores.PlayerTeam;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.registry.ModSpells;
import net.quabedex.irons_chronomancy.time.TemporalCombatManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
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
        Zombie zombie = w.spawn(EntityType.ZOMBIE, 0, 0, 6);
        // Aiming well above the zombie gives the bolt nothing to hit, so the cast is refused and
        // no mana is taken.
        w.lookAt(0, 30, 6);
        float mana = MagicData.getPlayerMagicData(w.player).getMana();
        assertFalse(w.cast(ModSpells.CHRONAL_BOLT, 3));
        assertEquals(mana, MagicData.getPlayerMagicData(w.player).getMana());

        // With the zombie on the caster's team it counts as an ally, so the cast is refused and
        // its health stays full.
        PlayerTeam team = w.level.getScoreboard().addPlayerTeam("friends");
        w.level.getScoreboard().addPlayerToTeam(w.player.getScoreboardName(), team);
        w.level.getScoreboard().addPlayerToTeam(zombie.getScoreboardName(), team);
        w.lookAt(0, 1, 6);
        assertFalse(w.cast(ModSpells.CHRONAL_BOLT, 3));
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());

        // Adding the zombie to a new team moves it out of the shared one, which makes it hostile
        // again.
        w.level.getScoreboard().addPlayerToTeam(zombie.getScoreboardName(), w.level.getScoreboard().addPlayerTeam("foes"));
        assertTrue(w.cast(ModSpells.CHRONAL_BOLT, 3));
        // The expected damage is the level-3 spell power times the configured damage multiplier,
        // with no other scaling.
        float damage = bolt.getSpellPower(3, w.player) * (float) SpellConfigParameters.damageMultiplier(bolt);
        assertTrue(damage > 0);
        assertEquals(zombie.getMaxHealth() - damage, zombie.getHealth(), 1e-4);
    }

    @Test
    void paradoxEchoesThreeTimesTwentyTicksApartEachCappedByLevel() {
        Zombie zombie = w.spawn(EntityType.ZOMBIE, 0, 0, 6);
        w.lookAt(0, 1, 6);
        assertTrue(w.cast(ModSpells.PARADOX, 2));
        float max = zombie.getMaxHealth();
        // At level 2, each echo takes 4 % of max health, so a 20 HP zombie loses 0.8 per echo.
        float echo = max * 0.04F;
        // No echo lands during the first 20 ticks after the cast.
        w.tick(20);
        assertEquals(max, zombie.getHealth());
        // Echoes land on ticks 21, 41 and 61 after the cast, and nothing more lands in the 19
        // ticks that follow each one.
        for (int hit = 1; hit <= 3; hit++) {
            w.tick(1);
            assertEquals(max - hit * echo, zombie.getHealth(), 1e-4, "echo " + hit);
            w.tick(19);
            assertEquals(max - hit * echo, zombie.getHealth(), 1e-4, "after echo " + hit);
        }
        // Forty more ticks show that no fourth echo arrives.
        w.tick(40);
        assertEquals(max - 3 * echo, zombie.getHealth(), 1e-4);
    }
    @Nested
    class TemporalCombatManagerRules {
        @Test
        void anEchoStaysCappedWhenTheTargetTakesAmplifiedSpellDamage() {
            Zombie zombie = w.spawn(EntityType.ZOMBIE, 0, 0, 6);
            // no spell resistance: Iron's doubles the spell damage the zombie takes
            zombie.getAttribute(AttributeRegistry.SPELL_RESIST).setBaseValue(0);
            assertTrue(TemporalCombatManager.markParadox(w.level, w.player, zombie, ModSpells.PARADOX.get(), 5));
            w.tick(21);
            // The level-5 echo must remove exactly 7 % of max health, even though zero spell
            // resistance doubles the spell damage taken.
            assertEquals(zombie.getMaxHealth() * 0.93F, zombie.getHealth(), 1e-4);
        }

        @Test
        void aTargetIsMarkedOnceAndAnAllyNeverThoughAMarkEndsWhenTheTargetJoinsTheCastersTeam() {
            Zombie zombie = w.spawn(EntityType.ZOMBIE, 0, 0, 6), friend = w.spawn(EntityType.ZOMBIE, 2, 0, 6);
            PlayerTeam team = w.level.getScoreboard().addPlayerTeam("friends");
            w.level.getScoreboard().addPlayerToTeam(w.player.getScoreboardName(), team);
            w.level.getScoreboard().addPlayerToTeam(friend.getScoreboardName(), team);
            AbstractSpell paradox = ModSpells.PARADOX.get();
            // An ally on the caster's team cannot be marked, and a second mark on a target that is
            // already marked is refused.
            assertFalse(TemporalCombatManager.markParadox(w.level, w.player, friend, paradox, 1));
            assertTrue(TemporalCombatManager.markParadox(w.level, w.player, zombie, paradox, 1));
            assertFalse(TemporalCombatManager.markParadox(w.level, w.player, zombie, paradox, 1));
            w.tick(5);
            // Joining the caster's team after 5 ticks, before any echo, must end the mark with no
            // damage dealt.
            w.level.getScoreboard().addPlayerToTeam(zombie.getScoreboardName(), team);
            w.tick(60);
            assertEquals(zombie.getMaxHealth(), zombie.getHealth());
            assertFalse(TemporalCombatManager.hasMark(w.level, zombie.getUUID()));
        }
    }
}
