/*
 * Loads the mod on a dedicated-server host, then checks how many entries it adds to each registry
 * and which messages its simulation channel carries. It then logs in a player to check default
 * attribute values and that the player type implements TemporalEntityState.
 */
package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.network.NetworkRegistry;
import net.quabedex.irons_chronomancy.network.TemporalSimulationNetwork;
import net.quabedex.irons_chronomancy.registry.ModAttributes;
import net.quabedex.irons_chronomancy.time.TemporalEntityState;

import org.junit.jupiter.api.Test;

import standin.forge.ForgeHost;

import static org.junit.jupiter.api.Assertions.*;

class ModLoadTest {
    /**
     * Counts only ids whose namespace is the mod id, ignoring entries from other mods in the same
     * registry.
     */
    private static long own(Registry<?> registry) {
        return registry.m_6566_().stream().filter(id -> id.m_135827_().equals(IronsChronomancy.MOD_ID)).count();
    }

    @Test
    void loadingTheModRegistersItsContentAndAppliesTheMixins() throws Exception {
        ForgeHost.load(Dist.DEDICATED_SERVER);
        // Exact counts: 15 spells, then 11, 1 and 26 in the three built-in registries; adding or
        // removing content means updating these numbers.
        assertEquals(15, own(SpellRegistry.REGISTRY));
        assertEquals(11, own(BuiltInRegistries.f_257033_));
        assertEquals(1, own(BuiltInRegistries.f_256780_));
        assertEquals(26, own(BuiltInRegistries.f_256894_));
        // The channel must carry exactly these two message types and no others.
        assertEquals(Set.of(TemporalSimulationNetwork.State.class, TemporalSimulationNetwork.Walls.class),
                NetworkRegistry.channels().get(IronsChronomancy.id("simulation")).messageTypes());
        ServerPlayer player = ForgeHost.login(ForgeHost.startServer(), "Chronomancer");
        assertEquals(1.0, player.m_21133_(ModAttributes.TIME_SPELL_POWER.get()));
        assertEquals(1.0, player.m_21133_(ModAttributes.TIME_MAGIC_RESIST.get()));
        assertEquals(1.0, player.m_21133_(ModAttributes.TEMPORAL_MINING_SPEED.get()));
        // This holds only when the mixin has added the interface to the player class.
        assertInstanceOf(TemporalEntityState.class, player);
    }
}
