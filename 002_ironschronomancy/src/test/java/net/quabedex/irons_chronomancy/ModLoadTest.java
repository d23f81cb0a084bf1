package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.quabedex.irons_chronomancy.network.TemporalSimulationNetwork;
import net.quabedex.irons_chronomancy.registry.ModAttributes;
import net.quabedex.irons_chronomancy.time.TemporalEntityState;

import org.junit.jupiter.api.Test;

import standin.neoforge.NeoForgeHost;

import static org.junit.jupiter.api.Assertions.*;

class ModLoadTest {
    private static long own(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(IronsChronomancy.MOD_ID)).count();
    }

    @Test
    void loadingTheModRegistersItsContentAndAppliesTheMixins() throws Exception {
        NeoForgeHost.load(Dist.DEDICATED_SERVER);
        assertEquals(15, own(SpellRegistry.REGISTRY));
        assertEquals(11, own(BuiltInRegistries.ITEM));
        assertEquals(1, own(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(26, own(BuiltInRegistries.SOUND_EVENT));
        assertTrue(NetworkRegistry.payloadTypes().containsAll(java.util.List.of(
                TemporalSimulationNetwork.State.TYPE.id(), TemporalSimulationNetwork.Walls.TYPE.id())));
        ServerPlayer player = NeoForgeHost.login(NeoForgeHost.startServer(), "Chronomancer");
        assertEquals(1.0, player.getAttributeValue(ModAttributes.TIME_SPELL_POWER));
        assertEquals(1.0, player.getAttributeValue(ModAttributes.TIME_MAGIC_RESIST));
        assertEquals(1.0, player.getAttributeValue(ModAttributes.TEMPORAL_MINING_SPEED));
        assertInstanceOf(TemporalEntityState.class, player);
    }
}
