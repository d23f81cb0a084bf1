/*
 * Checks the rewind spells: Body Rewind, which anchors the caster and restores it on recast or, at
 * level 3, at a fatal hit, and Target Rewind, which anchors a looked-at entity and returns it.
 * told is shared with other test classes and scans every message the player received for a key
 * under message.irons_chronomancy; recastOpen asks Iron's recast tracking whether a spell is still
 * waiting for its second cast.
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
    static boolean told(Player player, String key) {
        return player.getMessages().stream().anyMatch(m -> m.text().m_6111_().equals("message.irons_chronomancy." + key));
    }

    private static boolean recastOpen(ServerPlayer player, String spell) {
        return MagicData.getPlayerMagicData(player).getPlayerRecasts().hasRecastForSpell("irons_chronomancy:" + spell);
    }

    @Test
    void bodyRewindRecastRestoresPositionHealthAndFood() throws Exception {
        TestWorld w = TestWorld.start();
        ServerPlayer p = w.player;
        assertTrue(w.cast(ModSpells.BODY_REWIND, 1));
        assertTrue(told(p, "body_anchor_set"));
        assertTrue(recastOpen(p, "body_rewind"));
        // Moving the player and lowering health and food gives the recast something to restore.
        p.m_6021_(6, 0, 3);
        p.m_21153_(5);
        p.m_36324_().m_38705_(4);
        w.tick(1);
        assertTrue(w.cast(ModSpells.BODY_REWIND, 1));
        assertEquals(Vec3.f_82478_, p.m_20182_());
        // Health and food return to 20, the values held at the first cast.
        assertEquals(20f, p.m_21223_());
        assertEquals(20, p.m_36324_().m_38702_());
        assertTrue(w.level.sounds.stream().anyMatch(s -> s.sound() == ModSounds.BODY_REWIND.get()));
        assertFalse(recastOpen(p, "body_rewind"));
    }

    @Test
    void aLevelThreeBodyAnchorCancelsTheCastersDeath() throws Exception {
        TestWorld w = TestWorld.start();
        ServerPlayer p = w.player;
        // a rescue needs ground under the anchor
        w.level.m_46597_(new BlockPos(0, -1, 0), Blocks.f_50069_.m_49966_());
        assertTrue(w.cast(ModSpells.BODY_REWIND, 3));
        p.m_6021_(4, 0, 0);
        w.tick(1);
        // 100 damage would kill; the anchor cancels the death, heals to 20, returns the player to
        // the origin and closes the recast.
        p.m_6469_(w.level.m_269111_().m_269264_(), 100);
        assertTrue(p.m_6084_());
        assertEquals(20f, p.m_21223_());
        assertEquals(Vec3.f_82478_, p.m_20182_());
        assertTrue(told(p, "body_anchor_rescue"));
        assertFalse(recastOpen(p, "body_rewind"));
    }

    @Test
    void targetRewindReturnsTheHostileTargetWithoutHealingIt() throws Exception {
        TestWorld w = TestWorld.start();
        Zombie zombie = w.spawn(EntityType.f_20501_, 0, 0, 6);
        w.lookAt(0, zombie.m_20188_(), 6);
        assertTrue(w.cast(ModSpells.TARGET_REWIND, 1));
        assertTrue(told(w.player, "target_anchor_set"));
        zombie.m_6021_(5, 0, 10);
        zombie.m_21153_(8);
        w.tick(1);
        assertTrue(w.cast(ModSpells.TARGET_REWIND, 1));
        assertEquals(new Vec3(0, 0, 6), zombie.m_20182_());
        // Health stays at 8: Target Rewind moves a hostile target back without healing it.
        assertEquals(8f, zombie.m_21223_());
        assertTrue(w.level.sounds.stream().anyMatch(s -> s.sound() == ModSounds.TARGET_REWIND.get()));
    }
}
