/*
 * Tests how temporal effects reach a player's own tick, its connection's move packets and a
 * walking mob's travel. Each test has a TestWorld and a second logged-in player, rival, at x 5.
 * freezePlayer lets rival freeze the test player and ticks once so the freeze is in place. Each
 * test sets a frozen or slowed subject beside a free one under the same steps, so any difference
 * comes from the effect alone.
 */
package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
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
import org.junit.jupiter.api.Test;

import standin.neoforge.NeoForgeHost;

import static org.junit.jupiter.api.Assertions.*;

/** The player's own tick, its connection's move packets and a walker's travel, as the three 1.21.1 mixins change them. */
class PlayerConnectionTest {
    private TestWorld w;
    private ServerPlayer rival;
    private ServerGamePacketListenerImpl connection;

    @BeforeEach
    void start() throws Exception {
        w = TestWorld.start();
        rival = NeoForgeHost.login(w.server, "Rival");
        rival.moveTo(5, 0, 0, 0, 0);
        connection = w.player.connection;
    }

    private void freezePlayer(int ticks) {
        // rival is the caster and the test player is the target.
        TimeStopManager.freezeTarget(w.level, rival, w.player, ticks);
        w.tick(1);
        assertTrue(TimeStopManager.isFrozen(w.player));
    }

    private void move(ServerGamePacketListenerImpl connection, double x, double y, double z) {
        // Sends a position-and-rotation packet with yaw 90, pitch 10 and not on ground; the
        // not-on-ground flag is what lets a floating kick apply.
        connection.handleMovePlayer(new ServerboundMovePlayerPacket.PosRot(x, y, z, 90, 10, false));
    }

    @Test
    void aFrozenPlayersCooldownAndManaHoldWhileAFreePlayersRun() {
        AbstractSpell bolt = ModSpells.CHRONAL_BOLT.get();
        MagicData frozen = MagicData.getPlayerMagicData(w.player), free = MagicData.getPlayerMagicData(rival);
        for (MagicData data : new MagicData[] {frozen, free}) {
            data.getPlayerCooldowns().addCooldown(bolt, 100);
            // Both players start with the same 100-tick cooldown and 50 mana.
            data.setMana(50);
        }
        freezePlayer(100);
        // Snapshots are taken after the freeze has had its first tick.
        int frozenCooldown = frozen.getPlayerCooldowns().getCooldownRemaining(bolt);
        int freeCooldown = free.getPlayerCooldowns().getCooldownRemaining(bolt);
        float frozenMana = frozen.getMana(), freeMana = free.getMana();
        w.tick(10);
        assertEquals(frozenCooldown, frozen.getPlayerCooldowns().getCooldownRemaining(bolt));
        assertEquals(frozenMana, frozen.getMana());
        // The free player's cooldown drops by one per tick, 10 in total, and its mana regenerates.
        assertEquals(freeCooldown - 10, free.getPlayerCooldowns().getCooldownRemaining(bolt));
        assertTrue(free.getMana() > freeMana);
    }

    @Test
    void aFrozenPlayersMoveIsRefusedWithACorrectionAndItIsNotKickedForFloatingWhileAFreeFloaterIs() {
        move(connection, 0, 5, 0);
        // Both players are put 5 blocks up with not-on-ground packets, so both count as floating.
        move(rival.connection, 5, 5, 0);
        freezePlayer(100);
        move(connection, 3, 5, 3);
        assertEquals(new Vec3(0, 5, 0), w.player.position());
        assertEquals(90, w.player.getYRot());
        // The frozen player's move is refused: position and yaw stay as they were, and exactly one
        // correction back to (0, 5, 0) is queued.
        assertEquals(java.util.List.of(new ServerGamePacketListenerImpl.Teleport(0, 5, 0, 90, 10)), connection.getTeleports());
        // 90 ticks is more than the 80 ticks vanilla allows a floating player before kicking it.
        w.tick(90);
        assertNull(connection.getDisconnectReason());
        assertNotNull(rival.connection.getDisconnectReason());
    }

    @Test
    void aSlowedPlayersReportedMoveIsAppliedInFullOnceButItsServerMoveIsSlowed() {
        // Slows the player to factor 0.5 for 100 ticks.
        TemporalModifierManager.applyTimed(w.level, w.player, "slowdown", 0.5, 100, false);
        move(connection, 0, 0, 2);
        // The move the client reports is applied in full, to z 2.
        assertEquals(2.0, w.player.getZ(), 1e-9);
        w.player.move(MoverType.SELF, new Vec3(0, 0, 2));
        // A server-side move of 2 at factor 0.5 adds only 1, giving z 3.
        assertEquals(3.0, w.player.getZ(), 1e-9);
    }

    @Test
    void aSlowedWalkersGroundStepIsSlowedOnceByItsFactor() {
        Zombie slowed = w.spawn(EntityType.ZOMBIE, 0, 0, 6), free = w.spawn(EntityType.ZOMBIE, 4, 0, 6);
        for (Zombie zombie : new Zombie[] {slowed, free}) {
            zombie.setOnGround(true);
            // On the ground with forward input, so both zombies walk on their own during ticks.
            zombie.zza = 1;
        }
        w.lookAt(0, 1, 6);
        assertTrue(w.cast(ModSpells.SLOWDOWN, 1));
        // The factor is read from the manager instead of being hard-coded.
        double factor = TemporalModifierManager.movementFactor(slowed);
        assertTrue(factor < 1);
        double slowedZ = slowed.getZ(), freeZ = free.getZ();
        w.tick(5);
        // Makes sure the free zombie really moved, so the comparison below can't pass as 0 = 0.
        assertTrue(free.getZ() - freeZ > 0.5);
        // The slowed step is the factor times the free step, applied once: with a factor of 0.6
        // and a free step of 1.0 the slowed zombie must cover 0.6, not 0.36.
        assertEquals(factor * (free.getZ() - freeZ), slowed.getZ() - slowedZ, 1e-6);
    }
}
