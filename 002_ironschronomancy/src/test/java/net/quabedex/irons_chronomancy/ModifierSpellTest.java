/*
 * Tests the temporal speed modifiers end to end on a TestWorld. Each test casts a spell with
 * w.cast, advances the world with w.tick, and then reads back the movement-speed attribute, a
 * position or a velocity. Speedup, Slowdown, Dilated Zone and Borrowed Time are checked for
 * strength, duration and expiry. The later tests fix manager rules: overlapping sources multiply,
 * a zone spares its caster and the caster's projectiles, a pending payback refuses a recast, and
 * Slowdown obeys the server's PVP flag. The snowball and relog helpers build inputs the way the
 * game itself would.
 */
package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.spells.CastSource;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.quabedex.irons_chronomancy.registry.ModSpells;

import org.junit.jupiter.api.Test;

import standin.neoforge.NeoForgeHost;

import static net.quabedex.irons_chronomancy.RewindSpellTest.told;
import static org.junit.jupiter.api.Assertions.*;

class ModifierSpellTest {
    /**
     * Reads the final attribute value, so every active modifier is already folded in; the
     * unmodified bases in these asserts are 0.1 for a player and 0.23 for a zombie.
     */
    private static double speed(net.minecraft.world.entity.LivingEntity entity) {
        return entity.getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    /** A projectile shot along +x, launched as the game launches one: owner and velocity set before it joins. */
    private static Snowball snowball(TestWorld w, Entity owner, double x, double z) {
        Snowball snowball = EntityType.SNOWBALL.create(w.level);
        snowball.moveTo(x, 1, z, 0, 0);
        snowball.setOwner(owner);
        snowball.setDeltaMovement(1, 0, 0);
        // Joining happens last, so code that looks at the projectile as it enters the level
        // already sees its owner and motion; tests that pass a null owner get a projectile that no
        // caster can claim.
        w.level.addFreshEntity(snowball);
        return snowball;
    }

    /** Logs the player out and back in: the new player object carries the saved persistent data, as a player file does. */
    private static ServerPlayer relog(TestWorld w) {
        ServerPlayer old = w.player;
        // The logout event is posted while the old player is still in the level, before it is
        // removed.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(old));
        // The persistent data is copied before removal and merged into the fresh player, so only
        // what was saved there survives the relog.
        CompoundTag saved = old.getPersistentData().copy();
        old.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        ServerPlayer back = new ServerPlayer(w.server, w.level, old.getScoreboardName());
        back.getPersistentData().merge(saved);
        // Putting the new player at the old spot lets the test compare it directly against the
        // pinned position.
        back.moveTo(old.getX(), old.getY(), old.getZ(), old.getYRot(), old.getXRot());
        w.level.addFreshEntity(back);
        // The login event fires after the new player has joined, so listeners see it placed and
        // already holding the saved data.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(back));
        return back;
    }

    @Test
    void speedupMultipliesMovementSpeedForItsDuration() throws Exception {
        TestWorld w = TestWorld.start();
        w.player.setShiftKeyDown(true);
        assertTrue(w.cast(ModSpells.SPEEDUP, 1));
        // configured 1.5, applied at 80 % strength on level 1
        assertEquals(0.1 * 1.4, speed(w.player), 1e-9);
        w.tick(150);
        assertEquals(0.1 * 1.4, speed(w.player), 1e-9);
        // The boost still holds at tick 150 and is gone by tick 160, so it expires somewhere in
        // between.
        w.tick(10);
        assertEquals(0.1, speed(w.player), 1e-9);
    }

    @Test
    void slowdownScalesTheTargetsSpeedAndMovementUntilItEnds() throws Exception {
        TestWorld w = TestWorld.start();
        Zombie zombie = w.spawn(EntityType.ZOMBIE, 0, 0, 6);
        w.lookAt(0, zombie.getEyeY(), 6);
        assertTrue(w.cast(ModSpells.SLOWDOWN, 1));
        // The zombie's base speed of 0.23 is scaled by 0.6.
        assertEquals(0.23 * 0.6, speed(zombie), 1e-9);
        zombie.setDeltaMovement(0, 0, 0.5);
        w.tick(1);
        // A velocity of 0.5 moves the zombie only 0.5 × 0.6 = 0.3 in one tick, from z 6 to 6.3, so
        // actual movement is scaled as well as the attribute.
        assertEquals(6.3, zombie.getZ(), 1e-9);
        zombie.setDeltaMovement(0, -1, 0);
        w.tick(1);
        // The stored vertical velocity comes back as −1 × 0.6, so the velocity itself is scaled,
        // not just the step.
        assertEquals(-0.6, zombie.getDeltaMovement().y, 1e-9);
        zombie.setDeltaMovement(Vec3.ZERO);
        w.tick(100);
        assertEquals(0.23, speed(zombie), 1e-9);
        zombie.setDeltaMovement(0, 0, 0.5);
        w.tick(1);
        // Once the effect has ended, the same 0.5 velocity moves the full distance: 6.3 + 0.5 =
        // 6.8.
        assertEquals(6.8, zombie.getZ(), 1e-9);
    }

    @Test
    void aDilatedZoneSlowsLivingAndProjectilesInsideOnly() throws Exception {
        TestWorld w = TestWorld.start();
        assertTrue(w.cast(ModSpells.DILATED_ZONE, 1));
        // These entities are spawned after the cast and are still affected after one tick, so zone
        // membership is decided while ticking, not fixed at cast time.
        Zombie inside = w.spawn(EntityType.ZOMBIE, 3, 0, 0);
        Zombie outside = w.spawn(EntityType.ZOMBIE, 10, 0, 0);
        Snowball slowed = snowball(w, null, 0, 2);
        Snowball free = snowball(w, null, 20, 0);
        w.tick(1);
        assertEquals(0.23 * 0.5, speed(inside), 1e-9);
        assertEquals(0.23, speed(outside), 1e-9);
        // An ownerless snowball at distance 2 moves only 0.25 of its 1-block velocity.
        assertEquals(0.25, slowed.getX(), 1e-9);
        // A snowball far outside the zone moves its full block, from 20 to 21; the zombies show
        // that the zone covers distance 3 but not distance 10.
        assertEquals(21, free.getX(), 1e-9);
        w.tick(200);
        // After 201 ticks the zone has run out and the zombie is back to its base speed.
        assertEquals(0.23, speed(inside), 1e-9);
    }

    @Test
    void borrowedTimeBoostsThenPinsThePlayerAcrossARelog() throws Exception {
        TestWorld w = TestWorld.start();
        ServerPlayer p = w.player;
        p.setHealth(10);
        // Food 18 is the vanilla threshold for natural regeneration, so healing runs during the
        // ticks below.
        p.getFoodData().setFoodLevel(18);
        assertTrue(w.cast(ModSpells.BORROWED_TIME, 1));
        // configured 1.5, applied at 75 % strength on level 1
        assertEquals(0.1 * 1.375, speed(p), 1e-9);
        w.tick(119);
        // the regeneration clock ran 1.375 times as fast: two heals where vanilla gives one
        assertEquals(12f, p.getHealth());
        w.tick(10);
        assertEquals(0.1, speed(p), 1e-9);
        assertTrue(told(p, "borrowed_locked"));
        Vec3 pinned = p.position();
        // A direct move and a set velocity are both tried; after the next tick the position is
        // unchanged and the motion is zero.
        p.move(MoverType.PLAYER, new Vec3(2, 0, 0));
        p.setDeltaMovement(1, 0, 0);
        w.tick(1);
        assertEquals(pinned, p.position());
        assertEquals(Vec3.ZERO, p.getDeltaMovement());

        // The pin must survive the swap to a new player object, which only receives what the
        // persistent data carried across.
        ServerPlayer back = relog(w);
        w.tick(1);
        back.move(MoverType.PLAYER, new Vec3(2, 0, 0));
        assertEquals(pinned, back.position());
        assertTrue(back.getPersistentData().contains("irons_chronomancy:borrowed_time_payback"));
        // The payback key is gone within these 30 ticks, and after that an ordinary move shifts
        // the player by its full 2 blocks.
        w.tick(30);
        assertFalse(back.getPersistentData().contains("irons_chronomancy:borrowed_time_payback"));
        back.move(MoverType.PLAYER, new Vec3(2, 0, 0));
        assertEquals(pinned.add(2, 0, 0), back.position());
    }

    // TemporalModifierManager rules

    @Test
    void overlappingSourcesMultiply() throws Exception {
        TestWorld w = TestWorld.start();
        Zombie zombie = w.spawn(EntityType.ZOMBIE, 0, 0, 4);
        w.lookAt(0, zombie.getEyeY(), 4);
        assertTrue(w.cast(ModSpells.SLOWDOWN, 1));
        // The zombie at distance 4 is both the Slowdown target and inside the zone around the
        // caster.
        assertTrue(w.cast(ModSpells.DILATED_ZONE, 1));
        // The two factors multiply, 0.23 × 0.6 × 0.5, rather than the stronger one winning.
        assertEquals(0.23 * 0.6 * 0.5, speed(zombie), 1e-9);
    }

    @Test
    void theCasterAndItsProjectilesAreExemptFromItsZone() throws Exception {
        TestWorld w = TestWorld.start();
        assertTrue(w.cast(ModSpells.DILATED_ZONE, 1));
        Snowball own = snowball(w, w.player, 0, 2);
        w.tick(1);
        // The caster stands inside its own zone and keeps its 0.1 speed.
        assertEquals(0.1, speed(w.player), 1e-9);
        // Its own snowball moves the full block, from 0 to 1, unlike the 0.25 an ownerless one
        // moves.
        assertEquals(1, own.getX(), 1e-9);
    }

    @Test
    void borrowedTimeIsRefusedWhileItsPaybackIsPending() throws Exception {
        TestWorld w = TestWorld.start();
        assertTrue(w.cast(ModSpells.BORROWED_TIME, 1));
        // 125 ticks falls after the boost has ended but before the payback has cleared.
        w.tick(125);
        // Calling the spell directly returns whether the cast began, with an empty stack and a
        // command source.
        assertFalse(ModSpells.BORROWED_TIME.get().attemptInitiateCast(ItemStack.EMPTY, 1, w.level, w.player,
                CastSource.COMMAND, true, "mainhand"));
        assertTrue(told(w.player, "borrowed_active"));
    }

    @Test
    void slowdownCannotTargetAPlayerWithoutPvp() throws Exception {
        TestWorld w = TestWorld.start();
        ServerPlayer other = NeoForgeHost.login(w.server, "Bystander");
        other.teleportTo(0, 0, 5);
        w.lookAt(0, other.getEyeY(), 5);
        w.server.setPvpAllowed(false);
        // The aim is the same in both casts; only the PVP flag changes between refusal and
        // success.
        assertFalse(w.cast(ModSpells.SLOWDOWN, 1));
        w.server.setPvpAllowed(true);
        assertTrue(w.cast(ModSpells.SLOWDOWN, 1));
        // A player's base speed of 0.1 is scaled by 0.6.
        assertEquals(0.1 * 0.6, speed(other), 1e-9);
    }
}
