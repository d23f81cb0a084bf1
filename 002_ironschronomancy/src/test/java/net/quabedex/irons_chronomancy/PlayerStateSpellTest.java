/*
 * Tests spells that change player state. Prepared Cut Back heals and feeds a target, Temporal
 * Anchors store return points and cycle through them, Time Debt defers part of incoming damage and
 * repays it later as time_debt hits, and Chrono Step blinks forward and leaves a decoy. Helpers
 * capture the debt hits, wait out the anchor cooldown before each anchor cast, and read the
 * arguments of the latest message with a given key. The later tests fix manager rules: anchors
 * stay in their dimension, a level-one caster keeps two, only health damage taken inside the
 * borrowing window is deferred, debts don't stack, and Cut Back helps allies or a sneaking caster
 * but not hostiles.
 */
package net.quabedex.irons_chronomancy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.quabedex.irons_chronomancy.entity.ChronoAfterimageEntity;
import net.quabedex.irons_chronomancy.registry.ModDamageTypes;
import net.quabedex.irons_chronomancy.registry.ModSpells;

import org.junit.jupiter.api.Test;

import standin.neoforge.NeoForgeHost;

import static net.quabedex.irons_chronomancy.RewindSpellTest.told;
import static org.junit.jupiter.api.Assertions.*;

class PlayerStateSpellTest {
    /** Health lost by the player to the time_debt damage type, one entry per hit. */
    private static List<Float> debtHits(Player player) {
        List<Float> hits = new ArrayList<>();
        // The listener goes on the global bus and records only this player's time_debt damage, as
        // it lands after any reduction; the list fills as the world ticks.
        NeoForge.EVENT_BUS.addListener(LivingDamageEvent.Post.class, event -> {
            if (event.getEntity() == player && event.getSource().is(ModDamageTypes.TIME_DEBT)) hits.add(event.getNewDamage());
        });
        return hits;
    }

    /** Casts Temporal Anchors once its 8 s cooldown has passed. */
    private static void anchorCast(TestWorld w, boolean sneaking) {
        // 161 ticks is just past the 8 s cooldown of 160 ticks.
        w.tick(161);
        // Sneaking decides the mode: in these tests a sneaking cast adds, or removes a walled-in
        // selected anchor, and a plain cast returns.
        w.player.setShiftKeyDown(sneaking);
        assertTrue(w.cast(ModSpells.TEMPORAL_ANCHORS, 1));
    }

    private static Object[] lastArgs(Player player, String key) {
        // Finds the latest message whose translation key is message.irons_chronomancy.<key> and
        // returns its arguments; it throws if no such message was sent.
        return player.getMessages().stream().map(m -> (MutableComponent) m.text())
                .filter(m -> ("message.irons_chronomancy." + key).equals(m.getKey()))
                .reduce((a, b) -> b).orElseThrow().getArgs();
    }

    @Test
    void preparedCutBackHealsAnAllyAndFeedsIt() throws Exception {
        TestWorld w = TestWorld.start();
        ServerPlayer ally = NeoForgeHost.login(w.server, "Ally");
        PlayerTeam team = w.server.getScoreboard().addPlayerTeam("circle");
        w.server.getScoreboard().addPlayerToTeam("Chronomancer", team);
        // Putting both players on one team makes Ally a valid target for the heal.
        w.server.getScoreboard().addPlayerToTeam("Ally", team);
        ally.teleportTo(0, 0, 4);
        ally.setHealth(4);
        ally.getFoodData().setFoodLevel(4);
        w.lookAt(0, ally.getEyeY(), 4);
        assertTrue(w.cast(ModSpells.PREPARED_CUT_BACK, 1));
        // 40 % of the 20 max health: 4 + 8 = 12.
        assertEquals(4 + 0.4f * 20, ally.getHealth(), 1e-5);
        // Food goes from 4 to 12, a gain of 8.
        assertEquals(12, ally.getFoodData().getFoodLevel());
    }

    @Test
    void temporalAnchorsAddCycleReturnAndRemove() throws Exception {
        TestWorld w = TestWorld.start();
        ServerPlayer p = w.player;
        // With no anchors yet, a plain cast adds one at the origin.
        assertTrue(w.cast(ModSpells.TEMPORAL_ANCHORS, 1));
        assertTrue(told(p, "anchor_added"));
        p.teleportTo(10, 0, 0);
        anchorCast(w, true);
        assertArrayEquals(new Object[] {2, 2}, lastArgs(p, "anchor_added"));
        p.teleportTo(20, 0, 0);
        anchorCast(w, false);
        // From x 20, a plain cast returns to the anchor at x 10; the next one goes on to the
        // origin.
        assertEquals(new Vec3(10, 0, 0), p.position());
        assertArrayEquals(new Object[] {1, 2}, lastArgs(p, "anchor_selected"));
        anchorCast(w, false);
        assertEquals(Vec3.ZERO, p.position());
        // the selected anchor (10, 0, 0) is now walled in: a sneaking cast removes it
        w.level.setBlockAndUpdate(new BlockPos(10, 0, 0), Blocks.STONE.defaultBlockState());
        anchorCast(w, true);
        assertTrue(told(p, "anchor_removed"));
        p.teleportTo(5, 0, 0);
        anchorCast(w, false);
        // Only the origin anchor is left, so a return from x 5 lands there.
        assertEquals(Vec3.ZERO, p.position());
    }

    @Test
    void timeDebtDefersHalfTheDamageAndRepaysSeventyPercentInInstallments() throws Exception {
        TestWorld w = TestWorld.start();
        ServerPlayer p = w.player;
        // Food 17 is below the vanilla regeneration threshold of 18, so health changes only
        // through damage and repayment.
        p.getFoodData().setFoodLevel(17);
        List<Float> hits = debtHits(p);
        assertTrue(w.cast(ModSpells.TIME_DEBT, 1));
        assertTrue(told(p, "debt_open"));
        p.hurt(w.level.damageSources().generic(), 8);
        // Half of the 8 damage, 4, is deferred, so health drops only from 20 to 16.
        assertEquals(16f, p.getHealth());
        w.tick(699);
        // 699 ticks in, nothing has been repaid yet.
        assertTrue(hits.isEmpty());
        w.tick(502);
        assertEquals(6, hits.size());
        // By tick 1201 the repayment has come in 6 installments of 4 × 0.7 / 6 ≈ 0.467 each.
        assertEquals(4 * 0.7f / 6, hits.get(0), 1e-5);
        // 70 % of the deferred 4 is 2.8, leaving 16 − 2.8 = 13.2.
        assertEquals(16 - 4 * 0.7f, p.getHealth(), 1e-4);
        // The debt record is deleted once it is fully repaid.
        assertFalse(p.getPersistentData().contains("irons_chronomancy:time_debt_v2"));
    }

    @Test
    void chronoStepBlinksForwardAndLeavesADecoyForHostiles() throws Exception {
        TestWorld w = TestWorld.start();
        Zombie zombie = w.spawn(EntityType.ZOMBIE, 0, 0, -5);
        zombie.setTarget(w.player);
        w.lookAt(0, w.player.getEyeY(), 20);
        assertTrue(w.cast(ModSpells.CHRONO_STEP, 1));
        // The blink moves the player 8 blocks along the look direction.
        assertEquals(0, w.player.position().distanceTo(new Vec3(0, 0, 8)), 1e-5);
        // Exactly one afterimage sits within a block of the starting point.
        List<ChronoAfterimageEntity> decoys = w.level.getEntitiesOfClass(ChronoAfterimageEntity.class, new AABB(-1, -1, -1, 1, 2, 1));
        assertEquals(1, decoys.size());
        // The zombie that was hunting the player now targets the decoy.
        assertSame(decoys.get(0), zombie.getTarget());
    }

    @Test
    void chronoStepIsRefusedWhenThePathIsBlocked() throws Exception {
        TestWorld w = TestWorld.start();
        // The stone sits on the path just ahead, at head height.
        w.level.setBlockAndUpdate(new BlockPos(0, 1, 1), Blocks.STONE.defaultBlockState());
        w.lookAt(0, w.player.getEyeY(), 20);
        assertFalse(w.cast(ModSpells.CHRONO_STEP, 1));
        assertTrue(told(w.player, "step_blocked"));
        // A refused step leaves the player at the origin.
        assertEquals(Vec3.ZERO, w.player.position());
    }

    // TemporalPlayerStateManager rules

    @Test
    void anAnchorInAnotherDimensionIsRefused() throws Exception {
        TestWorld w = TestWorld.start();
        ServerPlayer p = w.player;
        assertTrue(w.cast(ModSpells.TEMPORAL_ANCHORS, 1));
        ServerLevel nether = w.server.createLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.withDefaultNamespace("the_nether")));
        // The player moves to the nether, leaving the anchor behind in the overworld.
        p.changeDimension(new DimensionTransition(nether, new Vec3(3, 0, 3), Vec3.ZERO, 0, 0));
        anchorCast(w, false);
        assertTrue(told(p, "anchor_unavailable"));
        assertSame(nether, p.level());
        // The refused return changes neither the player's dimension nor its position.
        assertEquals(new Vec3(3, 0, 3), p.position());
    }

    @Test
    void aLevelOneCasterKeepsTwoAnchors() throws Exception {
        TestWorld w = TestWorld.start();
        assertTrue(w.cast(ModSpells.TEMPORAL_ANCHORS, 1));
        for (int x = 10; x <= 20; x += 10) {
            w.player.teleportTo(x, 0, 0);
            // Together with the first cast this adds three anchors to a caster that keeps only
            // two.
            anchorCast(w, true);
        }
        assertArrayEquals(new Object[] {2, 2}, lastArgs(w.player, "anchor_added"));
        // the oldest anchor (origin) was dropped: returns alternate between the other two
        w.player.teleportTo(30, 0, 0);
        anchorCast(w, false);
        assertEquals(new Vec3(20, 0, 0), w.player.position());
        anchorCast(w, false);
        // From x 30 the returns go to 20 and then 10; the origin is never reached.
        assertEquals(new Vec3(10, 0, 0), w.player.position());
    }

    @Test
    void damageTakenAfterTheBorrowingWindowIsNotDeferred() throws Exception {
        TestWorld w = TestWorld.start();
        w.player.getFoodData().setFoodLevel(17);
        List<Float> hits = debtHits(w.player);
        assertTrue(w.cast(ModSpells.TIME_DEBT, 1));
        // After 600 ticks the borrowing window has closed.
        w.tick(600);
        w.player.hurt(w.level.damageSources().generic(), 8);
        // The full 8 damage is taken at once, from 20 to 12, and none of it is repaid later.
        assertEquals(12f, w.player.getHealth());
        w.tick(600);
        assertTrue(hits.isEmpty());
    }

    @Test
    void damageAbsorbedByAbsorptionIsNotDeferred() throws Exception {
        TestWorld w = TestWorld.start();
        w.player.getFoodData().setFoodLevel(17);
        w.player.setAbsorptionAmount(10);
        List<Float> hits = debtHits(w.player);
        assertTrue(w.cast(ModSpells.TIME_DEBT, 1));
        w.player.hurt(w.level.damageSources().generic(), 8);
        // Absorption takes all 8 damage, from 10 down to 2, so nothing reaches health and nothing
        // is deferred.
        assertEquals(2f, w.player.getAbsorptionAmount());
        w.tick(1200);
        assertTrue(hits.isEmpty());
        assertEquals(20f, w.player.getHealth());
    }

    @Test
    void damagePartlyAbsorbedDefersHalfOfWhatReachesHealth() throws Exception {
        TestWorld w = TestWorld.start();
        w.player.getFoodData().setFoodLevel(17);
        w.player.setAbsorptionAmount(4);
        List<Float> hits = debtHits(w.player);
        assertTrue(w.cast(ModSpells.TIME_DEBT, 1));
        w.player.hurt(w.level.damageSources().generic(), 8);
        // Absorption takes 4 of the 8; half of the remaining 4 is deferred, so health drops by 2,
        // to 18.
        assertEquals(18f, w.player.getHealth());
        w.tick(1201);
        assertEquals(6, hits.size());
        // Repaying 70 % of the deferred 2 costs 1.4, leaving 16.6.
        assertEquals(18 - 2 * 0.7f, w.player.getHealth(), 1e-4);
    }

    @Test
    void aSecondDebtCannotBeOpenedWhileOneIsRunning() throws Exception {
        TestWorld w = TestWorld.start();
        assertTrue(w.cast(ModSpells.TIME_DEBT, 1));
        w.tick(901);
        // At tick 901 the first debt is still running, so a second one is refused.
        assertFalse(w.cast(ModSpells.TIME_DEBT, 1));
        w.tick(300);
        // By tick 1201 the first debt has ended and a new one can open.
        assertTrue(w.cast(ModSpells.TIME_DEBT, 1));
    }

    @Test
    void theSneakingCasterCutsBackItself() throws Exception {
        TestWorld w = TestWorld.start();
        w.player.setHealth(5);
        w.player.getFoodData().setFoodLevel(2);
        w.player.setShiftKeyDown(true);
        assertTrue(w.cast(ModSpells.PREPARED_CUT_BACK, 1));
        // 5 + 0.4 × 20 = 13, and food goes 2 + 8 = 10.
        assertEquals(13f, w.player.getHealth(), 1e-5);
        assertEquals(10, w.player.getFoodData().getFoodLevel());
    }

    @Test
    void preparedCutBackDoesNotTargetAHostile() throws Exception {
        TestWorld w = TestWorld.start();
        Zombie zombie = w.spawn(EntityType.ZOMBIE, 0, 0, 4);
        zombie.setHealth(5);
        w.lookAt(0, zombie.getEyeY(), 4);
        assertFalse(w.cast(ModSpells.PREPARED_CUT_BACK, 1));
        // The cast is refused and the zombie's health stays at 5.
        assertEquals(5f, zombie.getHealth());
    }
}
