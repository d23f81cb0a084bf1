/*
 * Exercises the body and target rewind spells through Iron's casting pipeline on a fresh server
 * per test. Most tests cast once to set an anchor, change the world or the subject, tick, then
 * cast again to return. The assertions read the player's chat messages, Iron's recast tracker,
 * spell cooldowns and the sounds recorded by the level. The later tests pin the anchor rules:
 * refusal on unsafe ground or a blocked return, rescue from death only at level three, a
 * tier-scaled cooldown, and the timeout of an unused anchor.
 */
package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.registry.ModSounds;
import net.quabedex.irons_chronomancy.registry.ModSpells;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RewindSpellTest {
    /**
     * True when any message the player received has text equal to the mod's message prefix plus
     * the given key, so tests match on the key rather than on any wording.
     */
    static boolean told(Player player, String key) {
        return player.getMessages().stream().anyMatch(m -> m.text().getString().equals("message.irons_chronomancy." + key));
    }

    /**
     * Asks Iron's recast tracker whether the mod's spell with this id is still waiting for its
     * follow-up cast.
     */
    private static boolean recastOpen(ServerPlayer player, String spell) {
        return MagicData.getPlayerMagicData(player).getPlayerRecasts().hasRecastForSpell("irons_chronomancy:" + spell);
    }

    @Test
    void bodyRewindRecastRestoresPositionHealthAndFood() throws Exception {
        TestWorld w = TestWorld.start();
        ServerPlayer p = w.player;
        assertTrue(w.cast(ModSpells.BODY_REWIND, 1));
        assertTrue(told(p, "body_anchor_set"));
        // The first cast only stores the anchor and opens a recast; nothing moves back until the
        // second cast.
        assertTrue(recastOpen(p, "body_rewind"));
        // Position, health and food are all changed from their starting values so the return can
        // be checked on each of them.
        p.teleportTo(6, 0, 3);
        p.setHealth(5);
        p.getFoodData().setFoodLevel(4);
        w.tick(1);
        assertTrue(w.cast(ModSpells.BODY_REWIND, 1));
        // The anchor was stored at the origin with 20 health and 20 food, so the return must bring
        // back all three.
        assertEquals(Vec3.ZERO, p.position());
        assertEquals(20f, p.getHealth());
        assertEquals(20, p.getFoodData().getFoodLevel());
        assertTrue(w.level.sounds.stream().anyMatch(s -> s.sound() == ModSounds.BODY_REWIND.get()));
        // A completed return closes the recast.
        assertFalse(recastOpen(p, "body_rewind"));
    }

    @Test
    void aLevelThreeBodyAnchorCancelsTheCastersDeath() throws Exception {
        TestWorld w = TestWorld.start();
        ServerPlayer p = w.player;
        // a rescue needs ground under the anchor
        w.level.setBlockAndUpdate(BlockPos.ZERO.below(), Blocks.STONE.defaultBlockState());
        // No return cast follows; at level three the anchor is expected to act on its own when the
        // caster takes a lethal hit.
        assertTrue(w.cast(ModSpells.BODY_REWIND, 3));
        p.teleportTo(4, 0, 0);
        w.tick(1);
        // 100 damage is far above the 20 health, so only the anchor keeps the player alive; the
        // level one test below sees the same hit kill.
        p.hurt(w.level.damageSources().generic(), 100);
        assertTrue(p.isAlive());
        assertEquals(20f, p.getHealth());
        assertEquals(Vec3.ZERO, p.position());
        assertTrue(told(p, "body_anchor_rescue"));
        // The rescue uses up the anchor, so no recast is left open.
        assertFalse(recastOpen(p, "body_rewind"));
    }

    @Test
    void targetRewindReturnsTheHostileTargetWithoutHealingIt() throws Exception {
        TestWorld w = TestWorld.start();
        Zombie zombie = w.spawn(EntityType.ZOMBIE, 0, 0, 6);
        w.lookAt(0, zombie.getEyeY(), 6);
        assertTrue(w.cast(ModSpells.TARGET_REWIND, 1));
        assertTrue(told(w.player, "target_anchor_set"));
        // The zombie is moved and wounded; the return must restore its position to (0, 0, 6) but
        // keep its health at 8.
        zombie.teleportTo(5, 0, 10);
        zombie.setHealth(8);
        w.tick(1);
        assertTrue(w.cast(ModSpells.TARGET_REWIND, 1));
        assertEquals(new Vec3(0, 0, 6), zombie.position());
        assertEquals(8f, zombie.getHealth());
        assertTrue(w.level.sounds.stream().anyMatch(s -> s.sound() == ModSounds.TARGET_REWIND.get()));
    }

    // TemporalAnchorManager rules

    @Test
    void anAnchorOnDangerousGroundIsRefused() throws Exception {
        TestWorld w = TestWorld.start();
        // Fire in the caster's own block makes the anchor point unsafe, so the first cast fails
        // and no recast opens.
        w.level.setBlockAndUpdate(BlockPos.ZERO, Blocks.FIRE.defaultBlockState());
        assertFalse(w.cast(ModSpells.BODY_REWIND, 1));
        assertTrue(told(w.player, "rewind_unsafe"));
        assertFalse(recastOpen(w.player, "body_rewind"));
    }

    @Test
    void aBlockedReturnIsRefusedAndTheAnchorKept() throws Exception {
        TestWorld w = TestWorld.start();
        assertTrue(w.cast(ModSpells.BODY_REWIND, 1));
        w.player.teleportTo(5, 0, 0);
        // Stone now fills the anchored block, so the return is refused, the player stays at (5, 0,
        // 0) and the recast stays open for a later try.
        w.level.setBlockAndUpdate(BlockPos.ZERO, Blocks.STONE.defaultBlockState());
        w.tick(1);
        assertFalse(w.cast(ModSpells.BODY_REWIND, 1));
        assertTrue(told(w.player, "rewind_unsafe"));
        assertEquals(new Vec3(5, 0, 0), w.player.position());
        assertTrue(recastOpen(w.player, "body_rewind"));
    }

    @Test
    void aLevelOneBodyAnchorDoesNotCancelDeath() throws Exception {
        TestWorld w = TestWorld.start();
        w.level.setBlockAndUpdate(BlockPos.ZERO.below(), Blocks.STONE.defaultBlockState());
        assertTrue(w.cast(ModSpells.BODY_REWIND, 1));
        w.tick(1);
        w.player.hurt(w.level.damageSources().generic(), 100);
        assertFalse(w.player.isAlive());
        assertFalse(told(w.player, "body_anchor_rescue"));
    }

    @Test
    void theCooldownAfterAReturnShrinksWithTheTier() throws Exception {
        TestWorld w = TestWorld.start();
        // Both the anchor and the return are cast at tier three; the cooldown is read after the
        // return.
        assertTrue(w.cast(ModSpells.BODY_REWIND, 3));
        w.tick(1);
        assertTrue(w.cast(ModSpells.BODY_REWIND, 3));
        // 120 s configured; tier 3 scales it by (150 - 90) / (150 - 30)
        assertEquals(1200, MagicData.getPlayerMagicData(w.player).getPlayerCooldowns()
                .getCooldownRemaining(ModSpells.BODY_REWIND.get()));
    }

    @Test
    void anUnusedAnchorTimesOutIntoTheCooldown() throws Exception {
        TestWorld w = TestWorld.start();
        Zombie zombie = w.spawn(EntityType.ZOMBIE, 0, 0, 6);
        w.lookAt(0, zombie.getEyeY(), 6);
        assertTrue(w.cast(ModSpells.TARGET_REWIND, 1));
        // 20 * 20 = 400 ticks, twenty seconds at the server's 20 ticks per second, with no recast
        // in that time.
        w.tick(20 * 20);
        assertFalse(recastOpen(w.player, "target_rewind"));
        assertTrue(MagicData.getPlayerMagicData(w.player).getPlayerCooldowns().isOnCooldown(ModSpells.TARGET_REWIND.get()));
    }
}
