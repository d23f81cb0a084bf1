/*
 * Checks that spell settings from Iron's config manager reach the spells' behaviour. One test
 * changes the Chronal Bolt damage multiplier at runtime and expects damage to scale by the same
 * factor. The other points the game directory at a temporary folder, lets the first server start
 * write the default values, edits the file as an owner would, and expects the next start to use
 * the edited value.
 */
package net.quabedex.irons_chronomancy;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.registry.ModSpells;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class SpellConfigTest {
    @Test
    void changedDamageMultiplierChangesChronalBoltDamage() throws Exception {
        TestWorld w = TestWorld.start();
        AbstractSpell bolt = ModSpells.CHRONAL_BOLT.get();
        // Read before any change so the finally block can put it back.
        double configured = SpellConfigManager.getSpellConfigValue(bolt, SpellConfigParameters.DAMAGE_MULTIPLIER);
        Zombie first = w.spawn(EntityType.ZOMBIE, 0, 0, 6);
        w.lookAt(0, 1, 6);
        assertTrue(w.cast(ModSpells.CHRONAL_BOLT, 1));
        // Damage from one bolt at the configured multiplier, measured as the zombie's missing
        // health.
        float plain = first.getMaxHealth() - first.getHealth();
        assertTrue(plain > 0);
        // Removed so the zombie spawned later at the same spot is the only target.
        first.discard();

        SpellConfigManager.setSpellConfigValue(bolt, SpellConfigParameters.DAMAGE_MULTIPLIER, configured * 1.5);
        // The finally block restores the multiplier even when an assertion fails, so later tests
        // see the configured value.
        try {
            w.tick(30); // cooldown
            // The look direction set earlier still points at this spawn position.
            Zombie second = w.spawn(EntityType.ZOMBIE, 0, 0, 6);
            assertTrue(w.cast(ModSpells.CHRONAL_BOLT, 1));
            assertEquals(plain * 1.5, second.getMaxHealth() - second.getHealth(), 1e-4);
        } finally {
            SpellConfigManager.setSpellConfigValue(bolt, SpellConfigParameters.DAMAGE_MULTIPLIER, configured);
        }
    }

    private static JsonObject read(AbstractSpell spell) throws Exception {
        // Parses the spell's config file from disk into a JSON object.
        return JsonParser.parseString(Files.readString(SpellConfigManager.configFile(spell))).getAsJsonObject();
    }

    @Test
    void theFirstStartWritesTheModsDefaultsAndTheOwnersValueIsUsedFromTheNextStart(@TempDir Path dir) throws Exception {
        // The previous value of the game directory property is kept so the finally block can
        // restore it, or clear it if it was unset.
        String gameDir = System.getProperty("standin.gamedir");
        System.setProperty("standin.gamedir", dir.toString());
        try {
            TestWorld.start();
            AbstractSpell step = ModSpells.CHRONO_STEP.get();
            JsonObject file = read(step);
            assertEquals(8.0, file.get("irons_chronomancy:step_distance").getAsDouble());
            assertEquals(0.5, read(ModSpells.SLOWDOWN.get()).get("irons_chronomancy:factor").getAsDouble());
            // Rewrites only the step distance in the parsed defaults and saves the whole object
            // back to the same file.
            file.addProperty("irons_chronomancy:step_distance", 4.0);
            Files.writeString(SpellConfigManager.configFile(step), file.toString());

            TestWorld w = TestWorld.start();
            w.lookAt(0, w.player.getEyeY(), 20);
            assertTrue(w.cast(ModSpells.CHRONO_STEP, 1));
            // The player looks straight along +z, so a 4 block step from the origin must land on
            // (0, 0, 4) rather than the default 8 blocks away.
            assertEquals(0, w.player.position().distanceTo(new Vec3(0, 0, 4)), 1e-5);
        } finally {
            if (gameDir == null) System.clearProperty("standin.gamedir");
            else System.setProperty("standin.gamedir", gameDir);
        }
    }
}
