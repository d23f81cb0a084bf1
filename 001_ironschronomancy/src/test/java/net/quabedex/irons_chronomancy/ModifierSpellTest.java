/*
 * Drives the time-modifier spells through a started TestWorld and checks the numbers they leave
 * behind: the value read by speed, positions and motion after ticks, and keys in persistent data.
 * Each test starts its own world, casts through TestWorld.cast, then steps time with tick and
 * compares values on either side of a spell's end. snowball and relog build situations the game
 * creates by itself: a projectile already in flight, and a player object replaced at login that
 * must pick the spell state back up from its saved data.
 */
package net.quabedex.irons_chronomancy;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.quabedex.irons_chronomancy.registry.ModSpells;

import org.junit.jupiter.api.Test;

import static net.quabedex.irons_chronomancy.RewindSpellTest.told;
import static org.junit.jupiter.api.Assertions.*;

class ModifierSpellTest {
    /**
     * For the player this value starts at 0.1 and for a zombie at 0.23, the bases every assertion
     * below multiplies.
     */
    private static double speed(LivingEntity entity) {
        return entity.m_21133_(Attributes.f_22279_);
    }

    // A projectile shot along +x, launched as the game launches one: owner and velocity set before it joins
    private static Snowball snowball(TestWorld w, Entity owner, double x, double z) {
        Snowball snowball = EntityType.f_20477_.m_20615_(w.level);
        snowball.m_7678_(x, 1, z, 0, 0);
        snowball.m_5602_(owner);
        // A motion of 1 along x is the unslowed reference: a free snowball ends one tick later at
        // its start x plus 1.
        snowball.m_20334_(1, 0, 0);
        w.level.m_7967_(snowball);
        return snowball;
    }

    // Logs the player out and back in: the new player object carries the saved persistent data, as a player file does
    private static ServerPlayer relog(TestWorld w) {
        ServerPlayer old = w.player;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(old));
        CompoundTag saved = old.getPersistentData().m_6426_();
        old.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        ServerPlayer back = new ServerPlayer(w.server, w.level, old.m_6302_());
        // The saved tag is merged into the new player before it joins the level or the login event
        // fires, so login handling can already find the spell keys.
        back.getPersistentData().m_128391_(saved);
        // The new player takes the old one's placement values, so the position pinned before the
        // relog can be compared with it afterwards.
        back.m_7678_(old.m_20185_(), old.m_20186_(), old.m_20189_(), old.m_146908_(), old.m_146909_());
        w.level.m_7967_(back);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(back));
        return back;
    }

    @Test
    void speedupMultipliesMovementSpeedForItsDuration() throws Exception {
        TestWorld w = TestWorld.start();
        w.player.m_20260_(true);
        // cast returns only once casting has stopped (or after 200 ticks), so the modifier is
        // already in place for the next assertion.
        assertTrue(w.cast(ModSpells.SPEEDUP, 1));
        // configured 1.5, applied at 80 % strength on level 1
        assertEquals(0.1 * 1.4, speed(w.player), 1e-9);
        // The boost still holds 150 ticks after the cast and is gone 10 ticks later, so its end
        // falls inside that window.
        w.tick(150);
        assertEquals(0.1 * 1.4, speed(w.player), 1e-9);
        w.tick(10);
        assertEquals(0.1, speed(w.player), 1e-9);
    }

    @Test
    void slowdownScalesTheTargetsSpeedAndMovementUntilItEnds() throws Exception {
        TestWorld w = TestWorld.start();
        Zombie zombie = w.spawn(EntityType.f_20501_, 0, 0, 6);
        w.lookAt(0, zombie.m_20188_(), 6);
        assertTrue(w.cast(ModSpells.SLOWDOWN, 1));
        // Level 1 Slowdown scales the zombie's 0.23 base by 0.6.
        assertEquals(0.23 * 0.6, speed(zombie), 1e-9);
        zombie.m_20334_(0, 0, 0.5);
        w.tick(1);
        // The same 0.6 factor scales movement: a 0.5 push along z carries the zombie from 6 only
        // to 6.3.
        assertEquals(6.3, zombie.m_20189_(), 1e-9);
        zombie.m_20334_(0, -1, 0);
        w.tick(1);
        // A downward motion of -1 reads -0.6 after a tick, so vertical motion is scaled as well.
        assertEquals(-0.6, zombie.m_20184_().f_82480_, 1e-9);
        // Zeroing motion keeps the zombie at 6.3 while the remaining 100 ticks run out the effect.
        zombie.m_20256_(Vec3.f_82478_);
        w.tick(100);
        assertEquals(0.23, speed(zombie), 1e-9);
        zombie.m_20334_(0, 0, 0.5);
        w.tick(1);
        // Once the effect has ended, the same 0.5 push moves it the full distance, from 6.3 to
        // 6.8.
        assertEquals(6.8, zombie.m_20189_(), 1e-9);
    }

    @Test
    void aDilatedZoneSlowsLivingAndProjectilesInsideOnly() throws Exception {
        TestWorld w = TestWorld.start();
        assertTrue(w.cast(ModSpells.DILATED_ZONE, 1));
        // The two zombies are 3 and 10 blocks from the origin along x, and the snowballs start 2
        // blocks away at z=2 and 20 blocks away at x=20, one inside the zone and one outside each
        // pair.
        Zombie inside = w.spawn(EntityType.f_20501_, 3, 0, 0);
        Zombie outside = w.spawn(EntityType.f_20501_, 10, 0, 0);
        Snowball slowed = snowball(w, null, 0, 2);
        Snowball free = snowball(w, null, 20, 0);
        w.tick(1);
        assertEquals(0.23 * 0.5, speed(inside), 1e-9);
        assertEquals(0.23, speed(outside), 1e-9);
        // Inside the zone the snowball covers 0.25 of its 1-block step, a quarter, while the
        // living zombie gets half speed.
        assertEquals(0.25, slowed.m_20185_(), 1e-9);
        assertEquals(21, free.m_20185_(), 1e-9);
        // 200 ticks outlast the zone, so the inside zombie is back at 0.23.
        w.tick(200);
        assertEquals(0.23, speed(inside), 1e-9);
    }

    @Test
    void borrowedTimeBoostsThenPinsThePlayerAcrossARelog() throws Exception {
        TestWorld w = TestWorld.start();
        ServerPlayer p = w.player;
        // Health 10 with food 18 leaves room for natural regeneration, which the assertion at 12
        // health counts.
        p.m_21153_(10);
        p.m_36324_().m_38705_(18);
        assertTrue(w.cast(ModSpells.BORROWED_TIME, 1));
        // configured 1.5, applied at 75 % strength on level 1
        assertEquals(0.1 * 1.375, speed(p), 1e-9);
        w.tick(119);
        // the regeneration clock ran 1.375 times as fast: two heals where vanilla gives one
        assertEquals(12f, p.m_21223_());
        // Ten more ticks end the boost and start the payback lock, which the player is told about.
        w.tick(10);
        assertEquals(0.1, speed(p), 1e-9);
        assertTrue(told(p, "borrowed_locked"));
        Vec3 pinned = p.m_20182_();
        // Both a direct move and a motion are tried; after a tick the position is still pinned and
        // motion is zero.
        p.m_6478_(MoverType.PLAYER, new Vec3(2, 0, 0));
        p.m_20334_(1, 0, 0);
        w.tick(1);
        assertEquals(pinned, p.m_20182_());
        assertEquals(Vec3.f_82478_, p.m_20184_());

        ServerPlayer back = relog(w);
        // One tick lets the new player pick the lock back up from the saved payback key.
        w.tick(1);
        back.m_6478_(MoverType.PLAYER, new Vec3(2, 0, 0));
        assertEquals(pinned, back.m_20182_());
        assertTrue(back.getPersistentData().m_128441_("irons_chronomancy:borrowed_time_payback"));
        // 30 ticks later the key is gone and the lock released, so the same 2-block move lands at
        // pinned plus 2 along x.
        w.tick(30);
        assertFalse(back.getPersistentData().m_128441_("irons_chronomancy:borrowed_time_payback"));
        back.m_6478_(MoverType.PLAYER, new Vec3(2, 0, 0));
        assertEquals(pinned.m_82520_(2, 0, 0), back.m_20182_());
    }
}
