/*
 * Checks that freezing an entity on the server sends a State message on the simulation channel and
 * that the client's copy of the entity adopts it. Before each test a ClientLevel is installed as
 * the client's level, and it is cleared after each test, so applying the message on the client
 * side has a level in which to find the entity by id. clientCopy places a mirror zombie there
 * whose position and motion differ on purpose, and states reads back what the channel sent to the
 * main player.
 */
package net.quabedex.irons_chronomancy;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkRegistry;
import net.quabedex.irons_chronomancy.network.TemporalSimulationNetwork.State;
import net.quabedex.irons_chronomancy.registry.ModSpells;
import net.quabedex.irons_chronomancy.time.TemporalEntityState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class NetworkTest {
    private TestWorld w;
    private ClientLevel client;

    @BeforeEach
    void start() throws Exception {
        w = TestWorld.start();
        client = new ClientLevel(Level.f_46428_, w.level.m_9598_());
        Minecraft.m_91087_().f_91073_ = client;
    }

    @AfterEach
    void leaveClient() {
        // Cleared so the next test starts with no client level left over from this one.
        Minecraft.m_91087_().f_91073_ = null;
    }

    // The client's copy of a server entity, as the spawn packet creates it: same id and uuid, stale position and motion
    private Zombie clientCopy(Zombie zombie) {
        Zombie copy = EntityType.f_20501_.m_20615_(client);
        copy.m_20234_(zombie.m_19879_());
        copy.m_20084_(zombie.m_20148_());
        // Offset 0.5 in x and given motion, so equality with the anchor afterwards shows the State
        // was applied and did not just happen to match.
        copy.m_7678_(zombie.m_20185_() + 0.5, zombie.m_20186_(), zombie.m_20189_(), 0, 0);
        copy.m_20256_(new Vec3(0.3, 0, 0));
        client.m_7967_(copy);
        return copy;
    }

    // The State messages the simulation channel sent to the player
    private List<State> states() {
        return NetworkRegistry.channels().get(IronsChronomancy.id("simulation")).getSent().stream()
                .filter(sent -> sent.player() == w.player && sent.message() instanceof State)
                .map(sent -> (State) sent.message()).toList();
    }

    @Test
    void freezeSendsTheStateAndTheClientAppliesIt() {
        Zombie zombie = w.spawn(EntityType.f_20501_, 0, 0, 6);
        Zombie copy = clientCopy(zombie);
        w.lookAt(0, 1, 6);
        assertTrue(w.cast(ModSpells.STASIS, 1));

        // Picks the frozen State sent for this zombie's id; orElseThrow fails the test when no
        // such message was sent.
        State sent = states().stream().filter(s -> s.entityId() == zombie.m_19879_() && s.frozen()).findFirst().orElseThrow();
        assertEquals(zombie.m_20148_(), sent.uuid());
        // The copy is read through the TemporalEntityState view to get its frozen flag.
        assertTrue(((TemporalEntityState) copy).chrono$frozen());
        assertEquals(sent.anchor(), copy.m_20182_());
        assertEquals(Vec3.f_82478_, copy.m_20184_());
    }
}
