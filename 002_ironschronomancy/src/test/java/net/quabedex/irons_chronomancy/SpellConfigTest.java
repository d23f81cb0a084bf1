package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.registry.ModSpells;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SpellConfigTest {
    @Test
    void changedDamageMultiplierChangesChronalBoltDamage() throws Exception {
        TestWorld w = TestWorld.start();
        AbstractSpell bolt = ModSpells.CHRONAL_BOLT.get();
        double configured = SpellConfigManager.getSpellConfigValue(bolt, SpellConfigParameters.DAMAGE_MULTIPLIER);
        Zombie first = w.spawn(EntityType.ZOMBIE, 0, 0, 6);
        w.lookAt(0, 1, 6);
        assertTrue(w.cast(ModSpells.CHRONAL_BOLT, 1));
        float plain = first.getMaxHealth() - first.getHealth();
        assertTrue(plain > 0);
        first.discard();

        SpellConfigManager.setSpellConfigValue(bolt, SpellConfigParameters.DAMAGE_MULTIPLIER, configured * 1.5);
        try {
            w.tick(30); // cooldown
            Zombie second = w.spawn(EntityType.ZOMBIE, 0, 0, 6);
            assertTrue(w.cast(ModSpells.CHRONAL_BOLT, 1));
            assertEquals(plain * 1.5, second.getMaxHealth() - second.getHealth(), 1e-4);
        } finally {
            SpellConfigManager.setSpellConfigValue(bolt, SpellConfigParameters.DAMAGE_MULTIPLIER, configured);
        }
    }
}
