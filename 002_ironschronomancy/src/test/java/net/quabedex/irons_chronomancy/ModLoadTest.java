package net.quabedex.irons_chronomancy;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.quabedex.irons_chronomancy.network.TemporalSimulationNetwork;
import net.quabedex.irons_chronomancy.registry.ModAttributes;
import net.quabedex.irons_chronomancy.time.TemporalEntityState;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

import standin.neoforge.NeoForgeHost;

import static org.junit.jupiter.api.Assertions.*;

class ModLoadTest {
    /**
     * Counts only registry ids whose namespace is the mod id, so entries from Iron's and the base
     * game are ignored.
     */
    private static long own(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(IronsChronomancy.MOD_ID)).count();
    }

    @Test
    void loadingTheModRegistersItsContentAndAppliesTheMixins() throws Exception {
        NeoForgeHost.load(Dist.DEDICATED_SERVER);
        // The counts are exact, so adding or removing a spell, item, entity type or sound event in
        // the mod's namespace changes what must be asserted here.
        assertEquals(15, own(SpellRegistry.REGISTRY));
        assertEquals(11, own(BuiltInRegistries.ITEM));
        assertEquals(1, own(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(26, own(BuiltInRegistries.SOUND_EVENT));
        // Both simulation payload types must be among the registered network payloads.
        assertTrue(NetworkRegistry.payloadTypes().containsAll(java.util.List.of(
                TemporalSimulationNetwork.State.TYPE.id(), TemporalSimulationNetwork.Walls.TYPE.id())));
        ServerPlayer player = NeoForgeHost.login(NeoForgeHost.startServer(), "Chronomancer");
        // A freshly logged-in player starts each of the mod's attributes at 1.0.
        assertEquals(1.0, player.getAttributeValue(ModAttributes.TIME_SPELL_POWER));
        assertEquals(1.0, player.getAttributeValue(ModAttributes.TIME_MAGIC_RESIST));
        assertEquals(1.0, player.getAttributeValue(ModAttributes.TEMPORAL_MINING_SPEED));
        // ServerPlayer implementing TemporalEntityState shows the interface was added to the
        // game's class at load.
        assertInstanceOf(TemporalEntityState.class, player);
        java.util.Set<String> merged = new java.util.HashSet<>();
        // Each method carrying MixinMerged names the mixin that injected it. The set of simple
        // class names must be exactly these three, so any extra mixin merged into these classes
        // also fails the test.
        for (Class<?> target : java.util.List.of(LivingEntity.class, Player.class, ServerGamePacketListenerImpl.class)) {
            for (java.lang.reflect.Method method : target.getDeclaredMethods()) {
                if (method.isAnnotationPresent(MixinMerged.class)) merged.add(method.getAnnotation(MixinMerged.class).mixin());
            }
        }
        assertEquals(java.util.Set.of("TemporalLivingTravelMixin", "TemporalPlayerTickMixin", "TemporalPlayerConnectionMixin"),
                merged.stream().map(name -> name.substring(name.lastIndexOf('.') + 1)).collect(java.util.stream.Collectors.toSet()));
    }
}
