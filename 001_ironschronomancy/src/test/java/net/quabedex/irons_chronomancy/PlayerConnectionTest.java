/*
 * Exercises how the server's packet handling treats frozen players, movement-locked riders, slowed
 * players and server teleports. Before each test a second player, rival, logs in at x=5; it is the
 * freezer in freezePlayer and the unfrozen comparison in the kick test. Client moves are fed
 * straight into the main player's connection handler, and the teleports it queued and its
 * disconnect reason are read back to see how the server answered.
 */
package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerCooldowns;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import net.quabedex.irons_chronomancy.registry.ModSpells;
import net.quabedex.irons_chronomancy.time.TemporalModifierManager;
import net.quabedex.irons_chronomancy.time.TimeStopManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import standin.forge.ForgeHost;

import static org.junit.jupiter.api.Assertions.*;

class PlayerConnectionTest {
    private TestWorld w;
    private ServerPlayer rival;
    private ServerGamePacketListenerImpl connection;

    @BeforeEach
    void start() throws Exception {
        w = TestWorld.start();
        rival = ForgeHost.login(w.server, "Rival");
        rival.m_7678_(5, 0, 0, 0, 0);
        connection = w.player.f_8906_;
    }

    private void freezePlayer(int ticks) {
        // Rival is the source of the freeze; the assertion after one tick confirms the freeze is
        // in place.
        TimeStopManager.freezeTarget(w.level, rival, w.player, ticks);
        w.tick(1);
        assertTrue(TimeStopManager.isFrozen(w.player));
    }

    private void move(ServerGamePacketListenerImpl connection, double x, double y, double z) {
        // Every reported move carries the same look, 90 and 10, which the frozen test checks is
        // kept while the position is refused.
        connection.m_7185_(new ServerboundMovePlayerPacket.PosRot(x, y, z, 90, 10, false));
    }

    @Test
    void aFrozenPlayersMovesAreRefusedWithACorrectionAtMostEveryTenTicksWhileItsLookIsKept() {
        freezePlayer(100);
        move(connection, 3, 0, 3);
        assertEquals(Vec3.f_82478_, w.player.m_20182_());
        assertEquals(90, w.player.m_146908_());
        assertEquals(10, w.player.m_146909_());
        // The refused move is answered with one teleport back to the origin that carries the
        // reported look.
        assertEquals(1, connection.getTeleports().size());
        assertEquals(new ServerGamePacketListenerImpl.Teleport(0, 0, 0, 90, 10), connection.getTeleports().get(0));
        // Nine ticks later a second refused move gets no new correction; after the tenth tick one
        // more is sent, so corrections come at most once per ten ticks.
        w.tick(9);
        move(connection, 3, 0, 3);
        assertEquals(1, connection.getTeleports().size());
        w.tick(1);
        move(connection, 3, 0, 3);
        assertEquals(2, connection.getTeleports().size());
        assertEquals(Vec3.f_82478_, w.player.m_20182_());
        assertTrue(TimeStopManager.isFrozen(w.player));
    }

    @Test
    void aMovementLockedRidersVehicleMovesAreRefusedWhileItsOwnTickRunsOn() {
        Zombie mount = w.spawn(EntityType.f_20501_, 0, 0, 0);
        assertTrue(w.player.m_20329_(mount));
        assertTrue(w.cast(ModSpells.BORROWED_TIME, 1));
        while (!TemporalModifierManager.isMovementLocked(w.player)) w.tick(1);
        // The loop above ticks until the boost ends and the lock starts; the cooldown read here,
        // 10 ticks later, shows the player's own tick still runs while the vehicle move is
        // refused.
        PlayerCooldowns cooldowns = MagicData.getPlayerMagicData(w.player).getPlayerCooldowns();
        AbstractSpell borrowed = ModSpells.BORROWED_TIME.get();
        int cooldown = cooldowns.getCooldownRemaining(borrowed);
        connection.m_5659_(new ServerboundMoveVehiclePacket(4, 0, 4, 45, 0));
        w.tick(10);
        assertEquals(Vec3.f_82478_, mount.m_20182_());
        assertEquals(0, mount.m_146908_());
        assertEquals(cooldown - 10, cooldowns.getCooldownRemaining(borrowed));
        while (TemporalModifierManager.isMovementLocked(w.player)) w.tick(1);
        // After the lock ends the same vehicle packet is applied at once, moving the mount to (4,
        // 0, 4) and turning it to 45.
        connection.m_5659_(new ServerboundMoveVehiclePacket(4, 0, 4, 45, 0));
        assertEquals(new Vec3(4, 0, 4), mount.m_20182_());
        assertEquals(45, mount.m_146908_());
    }

    @Test
    void aServerTeleportOfAFrozenPlayerIsLetThroughAndReleasesIt() {
        freezePlayer(100);
        // A server-side teleport moves the frozen player and ends the freeze, so the next client
        // move is accepted.
        connection.m_9774_(10, 0, 10, 0, 0);
        assertEquals(new Vec3(10, 0, 10), w.player.m_20182_());
        assertFalse(TimeStopManager.isFrozen(w.player));
        move(connection, 11, 0, 10);
        assertEquals(new Vec3(11, 0, 10), w.player.m_20182_());
    }

    @Test
    void aFrozenPlayersOwnTickIsHeldSoItsCooldownWaits() {
        w.spawn(EntityType.f_20501_, 0, 0, 6);
        w.lookAt(0, 1, 6);
        // The bolt is cast before the freeze so its cooldown is already running when the player
        // stops.
        assertTrue(w.cast(ModSpells.CHRONAL_BOLT, 1));
        freezePlayer(20);
        PlayerCooldowns cooldowns = MagicData.getPlayerMagicData(w.player).getPlayerCooldowns();
        AbstractSpell bolt = ModSpells.CHRONAL_BOLT.get();
        int cooldown = cooldowns.getCooldownRemaining(bolt);
        assertTrue(cooldown > 0);
        // 15 of the 20 frozen ticks pass with the cooldown unchanged.
        w.tick(15);
        assertEquals(cooldown, cooldowns.getCooldownRemaining(bolt));
        while (TimeStopManager.isFrozen(w.player)) w.tick(1);
        // Once released, cooldown ticks are enough to clear it, so none of it was spent while
        // frozen.
        w.tick(cooldown);
        assertFalse(cooldowns.isOnCooldown(bolt));
    }

    @Test
    void aSlowedMobsWalkIsSlowedOnceByItsFactor() {
        Zombie slowed = w.spawn(EntityType.f_20501_, 0, 0, 6), free = w.spawn(EntityType.f_20501_, 4, 0, 6);
        // Both zombies get identical settings, so their walks differ only by the slowdown.
        for (Zombie zombie : new Zombie[] {slowed, free}) {
            zombie.m_6853_(true);
            zombie.f_20902_ = 1;
        }
        w.lookAt(0, 1, 6);
        assertTrue(w.cast(ModSpells.SLOWDOWN, 1));
        double factor = TemporalModifierManager.movementFactor(slowed);
        assertTrue(factor < 1);
        double slowedZ = slowed.m_20189_(), freeZ = free.m_20189_();
        w.tick(5);
        assertTrue(free.m_20189_() - freeZ > 0.5);
        // The free zombie must cover more than 0.5 for the ratio to mean something; the slowed one
        // covers factor times that distance, not factor squared.
        assertEquals(factor * (free.m_20189_() - freeZ), slowed.m_20189_() - slowedZ, 1e-6);
    }

    @Nested
    class ConnectionRules {
        @Test
        void aFloatingPlayerIsKickedForFlyingButNotWhileFrozen() {
            // Both players report a position 5 blocks up; only the main player is then frozen, and
            // after 90 ticks only rival has a disconnect reason.
            move(connection, 0, 5, 0);
            move(rival.f_8906_, 5, 5, 0);
            freezePlayer(100);
            w.tick(90);
            assertNull(connection.getDisconnectReason());
            assertNotNull(rival.f_8906_.getDisconnectReason());
        }

        @Test
        void aSlowedPlayersReportedMoveIsAppliedInFullButItsServerMoveIsSlowed() {
            // Applied directly at factor 0.5 for 100 ticks, with no cast.
            TemporalModifierManager.applyTimed(w.level, w.player, "slowdown", 0.5, 100, false);
            move(connection, 0, 0, 2);
            // The reported 2-block move lands in full at z=2, while a 2-block server move through
            // MoverType.SELF adds only 1, giving 3.
            assertEquals(2.0, w.player.m_20189_(), 1e-9);
            w.player.m_6478_(MoverType.SELF, new Vec3(0, 0, 2));
            assertEquals(3.0, w.player.m_20189_(), 1e-9);
        }

        @Test
        void aServerTeleportOfALockedPlayerMovesItsLockThere() {
            assertTrue(w.cast(ModSpells.BORROWED_TIME, 1));
            while (!TemporalModifierManager.isMovementLocked(w.player)) w.tick(1);
            // After the teleport to (10, 0, 10) and 5 ticks, a move to x=12 is refused and the
            // player stays at the new point, so the lock anchor followed the teleport.
            connection.m_9774_(10, 0, 10, 0, 0);
            w.tick(5);
            move(connection, 12, 0, 10);
            assertEquals(new Vec3(10, 0, 10), w.player.m_20182_());
            assertTrue(TemporalModifierManager.isMovementLocked(w.player));
        }
    }
}
