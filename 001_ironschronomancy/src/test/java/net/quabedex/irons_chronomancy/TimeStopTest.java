/*
 * Runs the mod's time spells in a live TestWorld and checks, tick by tick, what they pin and what
 * they release. The cases are Time Stop holding mobs and projectiles near the caster, a frozen
 * player's attacks, item use and pickup being blocked, Temporal Wall letting only a team member
 * through, Stasis on an aimed target, the freeze limit with its recovery window, and a frozen
 * snowball surviving a chunk save. Movement is checked as position change over counted ticks, so
 * each expected offset is a per-tick velocity times a tick count. The static chunkTick handler and
 * its one-shot field let a test unload a chunk at a chosen point inside the level tick.
 */
package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellData;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.quabedex.irons_chronomancy.config.SpellConfigParameters;
import net.quabedex.irons_chronomancy.network.TemporalSimulationNetwork;
import net.quabedex.irons_chronomancy.registry.ModItems;
import net.quabedex.irons_chronomancy.registry.ModSpells;
import net.quabedex.irons_chronomancy.spell.ProductionUtilityScaling;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.forge.ForgeHost;

import static org.junit.jupiter.api.Assertions.*;

class TimeStopTest {
    private TestWorld w;

    @BeforeEach
    void start() throws Exception {
        w = TestWorld.start();
    }

    /**
     * Spawns a zombie at height 0 and hands the velocity to m_20256_; the tests read it back
     * through m_20184_ and expect positions to advance by it on each unfrozen tick.
     */
    private Zombie walker(double x, double z, Vec3 velocity) {
        Zombie zombie = w.spawn(EntityType.f_20501_, x, 0, z);
        zombie.m_20256_(velocity);
        return zombie;
    }

    /**
     * Owner, position and velocity are all set before m_7967_ runs last; owner may be null, as in
     * both tests that call this.
     */
    private Snowball snowball(Entity owner, double x, double y, double z, Vec3 velocity) {
        Snowball ball = EntityType.f_20477_.m_20615_(w.level);
        ball.m_5602_(owner);
        ball.m_7678_(x, y, z, 0, 0);
        ball.m_20256_(velocity);
        w.level.m_7967_(ball);
        return ball;
    }

    /**
     * Unlike w.cast, this takes any caster: it tops their mana up to 10,000, starts the spell at
     * the given level and ticks one at a time until casting ends, so it returns only after the
     * cast finishes; a failed start returns false without ticking.
     */
    private boolean cast(ServerPlayer caster, Supplier<AbstractSpell> spell, int spellLevel) {
        MagicData.getPlayerMagicData(caster).setMana(10_000);
        boolean started = spell.get().attemptInitiateCast(ItemStack.f_41583_, spellLevel, w.level, caster, CastSource.SPELLBOOK,
                true, "mainhand");
        while (started && MagicData.getPlayerMagicData(caster).isCasting()) w.tick(1);
        return started;
    }

    /**
     * Ticks by the difference between the target and the server's current count from m_129921_, so
     * tests can name absolute ticks measured from a recorded start.
     */
    private void tickTo(long tick) {
        w.tick((int) (tick - w.server.m_129921_()));
    }

    @Test
    void timeStopPinsMobsAndProjectilesInsideButNotTheCasterUntilItEnds() {
        // At 0.1 per tick the outside zombie, 30 blocks away, covers 20 × 0.1 = 2.0 while the
        // inside one, 3 blocks away, is held.
        Vec3 velocity = new Vec3(0.1, 0, 0);
        Zombie inside = walker(3, 0, velocity);
        Zombie outside = walker(0, 30, velocity);
        // The snowball is spawned after the cast, so the freeze also catches an entity that enters
        // the area later.
        assertTrue(w.cast(ModSpells.TIME_STOP, 1));
        Snowball ball = snowball(null, -3, 1, 0, new Vec3(0, 0, 0.5));
        Vec3 pinned = inside.m_20182_(), ballPinned = ball.m_20182_();
        // The f_19797_ counter is compared as well: a frozen mob's counter stays put along with
        // its position, and its velocity is kept, not zeroed.
        int ticks = inside.f_19797_;
        double outsideX = outside.m_20185_();
        w.tick(20);
        assertEquals(pinned, inside.m_20182_());
        assertEquals(velocity, inside.m_20184_());
        assertEquals(ticks, inside.f_19797_);
        assertEquals(ballPinned, ball.m_20182_());
        assertEquals(new Vec3(0, 0, 0.5), ball.m_20184_());
        assertEquals(outsideX + 2.0, outside.m_20185_(), 1e-9);
        // The caster is not held: its own move of 1 along z lands in full during the stop.
        w.player.m_6478_(MoverType.SELF, new Vec3(0, 0, 1));
        assertEquals(1.0, w.player.m_20189_(), 1e-9);
        w.tick(100);
        // After 100 more ticks the stop has ended; the next 10 ticks move the zombie 10 × 0.1 =
        // 1.0 and the ball 10 × 0.5 = 5.0, so the kept velocities resume unchanged.
        double x = inside.m_20185_(), z = ball.m_20189_();
        w.tick(10);
        assertEquals(x + 1.0, inside.m_20185_(), 1e-9);
        assertEquals(z + 5.0, ball.m_20189_(), 1e-9);
    }

    @Test
    void frozenMobAttackAndFrozenPlayerItemUseAndPickupAreCancelled() {
        // A second player casts, so w.player is a victim inside the stop rather than its caster.
        ServerPlayer rival = ForgeHost.login(w.server, "Rival");
        rival.m_7678_(6, 0, 0, 0, 0);
        Zombie zombie = w.spawn(EntityType.f_20501_, 1, 0, 1);
        ItemStack staff = new ItemStack(ModItems.EPOCH_STAFF.get());
        // The staff carries Temporal Wall at level 1, which the item-use calls below try to start.
        new SpellData(ModSpells.TEMPORAL_WALL.get(), 1).writeTo(staff);
        w.player.m_8061_(EquipmentSlot.MAINHAND, staff);
        // The helper returns only once the rival's cast has finished, so the 40 ticks below are
        // counted from there.
        assertTrue(cast(rival, ModSpells.TIME_STOP, 1));
        // A stack of 3 runes lies next to the frozen player and must stay on the ground,
        // uncollected, while the stop lasts.
        ItemEntity rune = w.spawn(EntityType.f_20461_, 0.5, 0, 0.5);
        rune.m_32045_(new ItemStack(ModItems.TIME_RUNE.get(), 3));
        w.tick(40);
        float health = w.player.m_21223_();
        // Each blocked action is checked by its return value and by its effect: health, casting
        // state and inventory count.
        assertFalse(zombie.m_7327_(w.player));
        assertEquals(health, w.player.m_21223_());
        assertEquals(InteractionResult.FAIL, w.player.f_8941_.m_6261_(w.player, w.level, staff, InteractionHand.MAIN_HAND));
        assertFalse(MagicData.getPlayerMagicData(w.player).isCasting());
        assertFalse(rune.m_213877_());
        assertEquals(0, w.player.m_150109_().m_18947_(ModItems.TIME_RUNE.get()));

        // Once 100 more ticks have ended the stop, the same calls succeed: the 3 runes are picked
        // up, the attack lands and the staff use starts a cast.
        w.tick(100);
        assertEquals(3, w.player.m_150109_().m_18947_(ModItems.TIME_RUNE.get()));
        assertTrue(zombie.m_7327_(w.player));
        assertTrue(w.player.m_21223_() < health);
        assertEquals(InteractionResult.CONSUME, w.player.f_8941_.m_6261_(w.player, w.level, staff, InteractionHand.MAIN_HAND));
        assertTrue(MagicData.getPlayerMagicData(w.player).isCasting());
    }

    @Test
    void temporalWallHoldsBackAHostileButLetsTheCastersAllyThroughAndItsMessageReachesANearbyPlayer() {
        ServerPlayer nearby = ForgeHost.login(w.server, "Bystander");
        nearby.m_7678_(4, 0, 4, 0, 0);
        // The caster faces toward (0, 1.6, 10); the zombies start at z = 5 and walk toward −z,
        // back toward the caster.
        w.lookAt(0, 1.6, 10);
        assertTrue(w.cast(ModSpells.TEMPORAL_WALL, 1));
        // The bystander at (4, 0, 4) must have been sent, on the simulation channel, a Walls
        // message holding exactly one wall.
        assertTrue(NetworkRegistry.channels().get(IronsChronomancy.id("simulation")).getSent().stream().anyMatch(sent ->
                sent.player() == nearby && sent.message() instanceof TemporalSimulationNetwork.Walls walls && walls.walls().size() == 1));
        // Unblocked, 40 ticks at 0.25 per tick carry a zombie 10 blocks, from z 5 to −5; the
        // hostile must stop between 2.0 and 2.5, and the ally must get past −3.0.
        Zombie hostile = walker(0, 5, new Vec3(0, 0, -0.25));
        Zombie ally = walker(1, 5, new Vec3(0, 0, -0.25));
        // Sharing a scoreboard team with the caster is the only thing that sets the ally apart
        // from the otherwise identical hostile.
        PlayerTeam team = w.level.m_6188_().m_83492_("friends");
        w.level.m_6188_().m_6546_(w.player.m_6302_(), team);
        w.level.m_6188_().m_6546_(ally.m_6302_(), team);
        w.tick(40);
        assertTrue(hostile.m_20189_() > 2.0, "hostile held at " + hostile.m_20189_());
        assertTrue(hostile.m_20189_() < 2.5, "hostile held at " + hostile.m_20189_());
        assertTrue(ally.m_20189_() < -3.0, "ally passed to " + ally.m_20189_());
    }

    @Test
    void stasisFreezesTheAimedTargetForItsDuration() {
        // The second zombie is 3 blocks to the side and not aimed at, so it keeps moving as a
        // control.
        Zombie target = walker(0, 6, new Vec3(0.1, 0, 0));
        Zombie other = walker(3, 6, new Vec3(0.1, 0, 0));
        w.lookAt(0, 1, 6);
        assertTrue(w.cast(ModSpells.STASIS, 1));
        AbstractSpell stasis = ModSpells.STASIS.get();
        // The expected length comes from ProductionUtilityScaling and the configured duration at
        // spell level 1 rather than a fixed number.
        int duration = ProductionUtilityScaling.duration(stasis, 1, SpellConfigParameters.duration(stasis));
        // Counting starts when w.cast returns: the target is held at start + duration − 1 and has
        // made exactly one 0.1 step at start + duration.
        long start = w.server.m_129921_();
        double x = target.m_20185_(), otherX = other.m_20185_();
        tickTo(start + duration - 1);
        assertEquals(x, target.m_20185_(), 1e-9);
        assertEquals(otherX + 0.1 * (duration - 1), other.m_20185_(), 1e-9);
        tickTo(start + duration);
        assertEquals(x + 0.1, target.m_20185_(), 1e-9);
    }

    @Test
    void aFreezeEndsAfterItsLimitThenTheRecoveryWindowPassesBeforeItRefreezes() {
        Zombie target = walker(0, 6, new Vec3(0.1, 0, 0));
        w.lookAt(0, 1, 6);
        assertTrue(w.cast(ModSpells.STASIS, 3));
        long start = w.server.m_129921_();
        double x = target.m_20185_();
        tickTo(start + 100);
        // Time Stop at level 3 is cast at start + 100, overlapping the level-3 stasis, and its
        // cast must finish before start + 130.
        assertTrue(w.cast(ModSpells.TIME_STOP, 3));
        assertTrue(w.server.m_129921_() < start + 130);
        // Held through start + 199 and moved by start + 200, so the freeze ends at its 200-tick
        // limit even with Time Stop still running.
        tickTo(start + 199);
        assertEquals(x, target.m_20185_(), 1e-9);
        tickTo(start + 200);
        assertEquals(x + 0.1, target.m_20185_(), 1e-9);
        // From start + 200 to 259 the zombie moves freely, 0.1 plus 59 × 0.1 = 6.0 in all; it is
        // still at 6.0 at start + 265, so it is held again after that window.
        tickTo(start + 259);
        assertEquals(x + 6.0, target.m_20185_(), 1e-9);
        tickTo(start + 265);
        assertEquals(x + 6.0, target.m_20185_(), 1e-9);
    }

    @Test
    void aFrozenProjectileSavedWithItsChunkIsRecoveredWhenLoaded() {
        // Moving −0.5 per tick in x; after reload, one tick must move it by exactly this from the
        // anchor.
        Vec3 velocity = new Vec3(-0.5, 0, 0);
        assertTrue(w.cast(ModSpells.TIME_STOP, 1));
        Snowball ball = snowball(null, -3, 1, 0, velocity);
        Vec3 anchor = ball.m_20182_();
        w.tick(5);
        // Chunks unload in the level's chunk tick, which runs after the level tick's START event
        ChunkPos chunk = ball.m_146902_();
        // chunkTick consumes the field on the next tick's START phase, so after this single tick
        // the ball must already be gone from the level.
        unloadAtNextTick = chunk;
        w.tick(1);
        assertTrue(ball.m_213877_());
        // 200 ticks pass with the chunk unloaded, longer than the level-1 stop, which in the first
        // test is over before tick 120.
        w.tick(200);
        w.level.loadChunk(chunk);
        // The reloaded entity is looked up by the old ball's m_20148_ value, and its position and
        // velocity must match what it held when saved.
        Snowball loaded = (Snowball) w.level.m_8791_(ball.m_20148_());
        assertEquals(anchor, loaded.m_20182_());
        assertEquals(velocity, loaded.m_20184_());
        w.tick(1);
        assertEquals(anchor.m_82549_(velocity), loaded.m_20182_());
    }

    /**
     * One-shot request set by a test and cleared by chunkTick once used; it is static because the
     * listener is a static method with no test instance.
     */
    private static ChunkPos unloadAtNextTick;

    static {
        // Registering the class rather than an instance subscribes its static @SubscribeEvent
        // methods, once, when the class is loaded.
        MinecraftForge.EVENT_BUS.register(TimeStopTest.class);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    static void chunkTick(TickEvent.LevelTickEvent event) {
        // LOWEST priority puts this after other START listeners; it acts on whichever level ticks
        // first, and clearing the field limits the unload to that one tick.
        if (event.phase == TickEvent.Phase.START && unloadAtNextTick != null) {
            event.level.unloadChunk(unloadAtNextTick);
            unloadAtNextTick = null;
        }
    }
}
