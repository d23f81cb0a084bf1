/*
 * Tests how frozen (stasis) state travels from server to client. The server sends State packets on
 * the player's connection, which records them for states(). ClientTemporalPackets applies them to
 * copies in a ClientLevel that start installs as Minecraft's current level, and leaveClient
 * removes it afterwards. The tests cover a freeze reaching an existing copy, a release clearing
 * it, a state sent before its copy exists taking effect on the next client tick, a new tracker
 * hearing only non-default state, and codecs refusing bad field values.
 */
package net.quabedex.irons_chronomancy;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.quabedex.irons_chronomancy.network.ClientTemporalPackets;
import net.quabedex.irons_chronomancy.network.TemporalSimulationNetwork.State;
import net.quabedex.irons_chronomancy.network.TemporalSimulationNetwork.Walls;
import net.quabedex.irons_chronomancy.registry.ModSpells;
import net.quabedex.irons_chronomancy.time.TemporalEntityState;
import net.quabedex.irons_chronomancy.time.TimeStopManager;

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
        client = new ClientLevel(Level.OVERWORLD, w.level.registryAccess());
        // Installed globally so client-side handling during the test reaches copies added to this
        // ClientLevel; each test gets a new one.
        Minecraft.getInstance().level = client;
    }

    @AfterEach
    void leaveClient() {
        // Cleared so no later test inherits this client level.
        Minecraft.getInstance().level = null;
    }

    /** The client's copy of a server entity, as the spawn packet creates it: same id and uuid, stale position and motion. */
    private Zombie clientCopy(Zombie zombie) {
        Zombie copy = EntityType.ZOMBIE.create(client);
        copy.setId(zombie.getId());
        copy.setUUID(zombie.getUUID());
        // The position is offset by 0.5 and the motion set to 0.3 on purpose, so matching the
        // anchor and zero motion later proves the packet overwrote them.
        copy.moveTo(zombie.getX() + 0.5, zombie.getY(), zombie.getZ(), 0, 0);
        copy.setDeltaMovement(0.3, 0, 0);
        client.addFreshEntity(copy);
        return copy;
    }

    private List<State> states() {
        // Lists the State packets recorded on the player's connection in send order; the list is
        // rebuilt on every call, so two sizes taken around a step count the packets sent during
        // it.
        return w.player.connection.getSent().stream().filter(State.class::isInstance).map(State.class::cast).toList();
    }

    private Zombie frozenZombie() {
        Zombie zombie = w.spawn(EntityType.ZOMBIE, 0, 0, 6);
        w.lookAt(0, 1, 6);
        assertTrue(w.cast(ModSpells.STASIS, 1));
        // Fails right here if the cast missed, instead of later in a less clear assert.
        assertTrue(TimeStopManager.isFrozen(zombie));
        return zombie;
    }

    private static TemporalEntityState state(Zombie copy) {
        // Assumes every Zombie also implements TemporalEntityState; the chrono$ accessors read the
        // flags that the packet handling writes.
        return (TemporalEntityState) copy;
    }

    @Test
    void freezeSendsTheStateAndTheClientAppliesIt() {
        Zombie copy = clientCopy(w.spawn(EntityType.ZOMBIE, 0, 0, 6));
        // The copy was made before the cast, so its state can only change through a sent packet.
        Zombie zombie = (Zombie) w.level.getEntity(copy.getId());
        w.lookAt(0, 1, 6);
        assertTrue(w.cast(ModSpells.STASIS, 1));

        // Takes the first frozen State for this entity id; orElseThrow fails the test if none was
        // sent.
        State sent = states().stream().filter(s -> s.entityId() == zombie.getId() && s.frozen()).findFirst().orElseThrow();
        assertEquals(zombie.getUUID(), sent.uuid());
        assertTrue(state(copy).chrono$frozen());
        assertEquals(sent.anchor(), copy.position());
        assertEquals(Vec3.ZERO, copy.getDeltaMovement());
    }

    // TemporalSimulationNetwork / ClientTemporalPackets rules

    @Test
    void releaseClearsTheClientCopysFreeze() {
        Zombie zombie = w.spawn(EntityType.ZOMBIE, 0, 0, 6);
        Zombie copy = clientCopy(zombie);
        // Freezes for 20 ticks without a cast; the copy is frozen at once, before any tick, so the
        // state goes out immediately.
        TimeStopManager.freezeTarget(w.level, w.player, zombie, 20);
        assertTrue(state(copy).chrono$frozen());
        w.tick(100);
        assertFalse(TimeStopManager.isFrozen(zombie));
        assertFalse(state(copy).chrono$frozen());
        // The last State recorded is the release, with frozen false.
        assertFalse(states().get(states().size() - 1).frozen());
    }

    @Test
    void stateForAnEntityNotYetOnTheClientIsAppliedWhenItArrives() {
        Zombie zombie = frozenZombie();
        Zombie copy = clientCopy(zombie);
        // The freeze was sent before this copy existed, so the copy starts unfrozen.
        assertFalse(state(copy).chrono$frozen());
        // A client Post tick is enough to apply the state now that its entity is present.
        ClientTemporalPackets.tick(new ClientTickEvent.Post());
        assertTrue(state(copy).chrono$frozen());
    }

    @Test
    void aNewTrackerIsToldOnlyAboutNonDefaultState() {
        Zombie frozen = frozenZombie();
        Zombie plain = w.spawn(EntityType.ZOMBIE, 0, 0, -6);
        int before = states().size();
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(w.player, plain));
        // Starting to track an entity with default state sends nothing.
        assertEquals(before, states().size());
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(w.player, frozen));
        assertEquals(before + 1, states().size());
        // Tracking the frozen zombie sends exactly one State, at index before, and it is frozen.
        assertTrue(states().get(before).frozen());
    }

    @Test
    void malformedPacketsAreRefused() {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), w.level.registryAccess());
        State.STREAM_CODEC.encode(buffer, new State(Level.OVERWORLD.location(), 1, UUID.randomUUID(), false, false, 3.0,
                Vec3.ZERO, Vec3.ZERO));
        // Encoding accepts these field values, but decoding refuses them with an
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> State.STREAM_CODEC.decode(buffer));

        RegistryFriendlyByteBuf wallsBuffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), w.level.registryAccess());
        Walls.STREAM_CODEC.encode(wallsBuffer, new Walls(Level.OVERWORLD.location(), List.of(new TimeStopManager.TemporalWall(
                UUID.randomUUID(), UUID.randomUUID(), Vec3.ZERO, new Vec3(0, 1, 0), 2, 2, 100))));
        // The same rule holds for wall lists: this wall encodes but does not decode.
        assertThrows(IllegalArgumentException.class, () -> Walls.STREAM_CODEC.decode(wallsBuffer));
    }
}
