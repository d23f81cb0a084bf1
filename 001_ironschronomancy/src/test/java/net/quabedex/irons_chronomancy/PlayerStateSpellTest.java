/*
 * Checks spells that change the state of the caster or an ally: Prepared Cut Back healing and
 * feeding a teammate, Temporal Anchors, Time Debt and Chrono Step. debtHits registers a listener
 * that appends every time_debt hit, so it must be called before the damage it should record, and
 * its list keeps filling as later ticks run. anchorCast waits out the cooldown and sets sneaking
 * before each recast; a sneaking cast adds or removes an anchor and a plain cast returns to one.
 */
package net.quabedex.irons_chronomancy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.quabedex.irons_chronomancy.entity.ChronoAfterimageEntity;
import net.quabedex.irons_chronomancy.registry.ModDamageTypes;
import net.quabedex.irons_chronomancy.registry.ModSpells;

import org.junit.jupiter.api.Test;

import standin.forge.ForgeHost;

import static net.quabedex.irons_chronomancy.RewindSpellTest.told;
import static org.junit.jupiter.api.Assertions.*;

class PlayerStateSpellTest {
    // Health lost by the player to the time_debt damage type, one entry per hit, as the damage event finally carries it
    private static List<Float> debtHits(Player player) {
        List<Float> hits = new ArrayList<>();
        // LOWEST priority runs after the other listeners, so the amount recorded is the one the
        // hit finally deals.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDamageEvent.class, event -> {
            if (event.getEntity() == player && event.getSource().m_276093_(ModDamageTypes.TIME_DEBT)) hits.add(event.getAmount());
        });
        return hits;
    }

    // Casts Temporal Anchors once its 8 s cooldown has passed
    private static void anchorCast(TestWorld w, boolean sneaking) {
        // 161 ticks is one more than 8 s at 20 ticks a second.
        w.tick(161);
        w.player.m_20260_(sneaking);
        assertTrue(w.cast(ModSpells.TEMPORAL_ANCHORS, 1));
    }

    private static boolean toldLast(Player player, String key, int selected, int count) {
        // Compares the last message with a translatable text carrying the selected index and the
        // anchor count, in aqua.
        return player.getMessages().get(player.getMessages().size() - 1).text().equals(Component.m_237110_(
                "message.irons_chronomancy." + key, selected, count).m_130940_(ChatFormatting.AQUA));
    }

    @Test
    void preparedCutBackHealsAnAllyAndFeedsIt() throws Exception {
        TestWorld w = TestWorld.start();
        ServerPlayer ally = ForgeHost.login(w.server, "Ally");
        // Both players join one scoreboard team before the cast that targets the ally.
        PlayerTeam team = w.server.m_129896_().m_83492_("circle");
        w.server.m_129896_().m_6546_("Chronomancer", team);
        w.server.m_129896_().m_6546_("Ally", team);
        ally.m_6021_(0, 0, 4);
        ally.m_21153_(4);
        ally.m_36324_().m_38705_(4);
        w.lookAt(0, ally.m_20188_(), 4);
        assertTrue(w.cast(ModSpells.PREPARED_CUT_BACK, 1));
        // Heals 40 % of 20, so health goes from 4 to 12; food also rises from 4 to 12.
        assertEquals(4 + 0.4f * 20, ally.m_21223_(), 1e-5);
        assertEquals(12, ally.m_36324_().m_38702_());
    }

    @Test
    void temporalAnchorsAddCycleReturnAndRemove() throws Exception {
        TestWorld w = TestWorld.start();
        ServerPlayer p = w.player;
        assertTrue(w.cast(ModSpells.TEMPORAL_ANCHORS, 1));
        assertTrue(told(p, "anchor_added"));
        p.m_6021_(10, 0, 0);
        // A sneaking cast at x=10 adds a second anchor, reported as 2 of 2.
        anchorCast(w, true);
        assertTrue(toldLast(p, "anchor_added", 2, 2));
        p.m_6021_(20, 0, 0);
        // Each plain cast returns to one anchor and moves the selection on: first to x=10, then to
        // the origin, after which (10, 0, 0) is selected again.
        anchorCast(w, false);
        assertEquals(new Vec3(10, 0, 0), p.m_20182_());
        assertTrue(toldLast(p, "anchor_selected", 1, 2));
        anchorCast(w, false);
        assertEquals(Vec3.f_82478_, p.m_20182_());
        // the selected anchor (10, 0, 0) is now walled in: a sneaking cast removes it
        w.level.m_46597_(new BlockPos(10, 0, 0), Blocks.f_50069_.m_49966_());
        anchorCast(w, true);
        assertTrue(told(p, "anchor_removed"));
        p.m_6021_(5, 0, 0);
        // With one anchor left, a plain cast from x=5 returns to the origin.
        anchorCast(w, false);
        assertEquals(Vec3.f_82478_, p.m_20182_());
    }

    @Test
    void timeDebtDefersHalfTheDamageAndRepaysSeventyPercentInInstallments() throws Exception {
        TestWorld w = TestWorld.start();
        ServerPlayer p = w.player;
        p.m_36324_().m_38705_(17);
        List<Float> hits = debtHits(p);
        assertTrue(w.cast(ModSpells.TIME_DEBT, 1));
        assertTrue(told(p, "debt_open"));
        // Of 8 damage, half (4) is deferred, so health falls from 20 only to 16.
        p.m_6469_(w.level.m_269111_().m_269264_(), 8);
        assertEquals(16f, p.m_21223_());
        // No repayment lands within the first 699 ticks.
        w.tick(699);
        assertTrue(hits.isEmpty());
        // By tick 1201 six installments of 4 × 0.7 / 6 have landed, 2.8 in all, and the debt key
        // is cleared.
        w.tick(502);
        assertEquals(6, hits.size());
        assertEquals(4 * 0.7f / 6, hits.get(0), 1e-5);
        assertEquals(16 - 4 * 0.7f, p.m_21223_(), 1e-4);
        assertFalse(p.getPersistentData().m_128441_("irons_chronomancy:time_debt_v2"));
    }

    @Test
    void chronoStepBlinksForwardAndLeavesADecoyForHostiles() throws Exception {
        TestWorld w = TestWorld.start();
        Zombie zombie = w.spawn(EntityType.f_20501_, 0, 0, -5);
        zombie.m_6710_(w.player);
        w.lookAt(0, w.player.m_20188_(), 20);
        assertTrue(w.cast(ModSpells.CHRONO_STEP, 1));
        // The player blinks 8 blocks along its look toward z=20.
        assertEquals(0, w.player.m_20182_().m_82554_(new Vec3(0, 0, 8)), 1e-5);
        // One afterimage sits at the starting point, and the zombie's target is now that
        // afterimage.
        List<ChronoAfterimageEntity> decoys = w.level.m_6443_(ChronoAfterimageEntity.class, new AABB(-1, -1, -1, 1, 2, 1), e -> true);
        assertEquals(1, decoys.size());
        assertSame(decoys.get(0), zombie.m_5448_());
    }

    // Time debt on Forge's damage order: LivingDamageEvent carries the damage after absorption

    @Test
    void onlyDamagePastAbsorptionIsDeferredAndRepaymentsBypassAbsorption() throws Exception {
        TestWorld w = TestWorld.start();
        ServerPlayer p = w.player;
        p.m_36324_().m_38705_(17);
        // 4 absorption takes the first 4 of the 8 damage; half of the remaining 4 is deferred, so
        // health goes from 20 to 18.
        p.m_7911_(4);
        List<Float> hits = debtHits(p);
        assertTrue(w.cast(ModSpells.TIME_DEBT, 1));
        p.m_6469_(w.level.m_269111_().m_269264_(), 8);
        assertEquals(0f, p.m_6103_());
        assertEquals(18f, p.m_21223_());
        // Absorption set to 10 before the repayments is still 10 afterward, and the six
        // installments total 2 × 0.7 = 1.4.
        p.m_7911_(10);
        w.tick(1201);
        assertEquals(6, hits.size());
        assertEquals(2 * 0.7f / 6, hits.get(5), 1e-5);
        assertEquals(10f, p.m_6103_());
        assertEquals(18 - 2 * 0.7f, p.m_21223_(), 1e-4);
    }
}
