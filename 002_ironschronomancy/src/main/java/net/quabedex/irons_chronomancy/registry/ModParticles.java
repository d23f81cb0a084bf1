/*
 * Registers one particle type, temporal_glyph, whose options come from TemporalGlyphOptions.
 * ParticleType requires subclasses to supply their codecs, so an anonymous subclass returns the
 * options' codec for data and commands and its stream codec for network packets. The true argument
 * is ParticleType's override-limiter flag.
 */
package net.quabedex.irons_chronomancy.registry;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.quabedex.irons_chronomancy.time.TemporalGlyphOptions;

public final class ModParticles
{
    private static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(
        Registries.PARTICLE_TYPE, "irons_chronomancy"
    );

    public static final Supplier<ParticleType<TemporalGlyphOptions>> TEMPORAL_GLYPH = PARTICLES.register(
        "temporal_glyph",
        () -> new ParticleType<TemporalGlyphOptions>(true)
        {
            @Override
            public MapCodec<TemporalGlyphOptions> codec()
            {
                // Used when the particle's options are read from data or commands.
                return TemporalGlyphOptions.CODEC;
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, TemporalGlyphOptions> streamCodec()
            {
                // Used when the server sends the particle and its options to clients.
                return TemporalGlyphOptions.STREAM_CODEC;
            }
        }
    );

    private ModParticles()
    {
    }

    public static void register(IEventBus bus)
    {
        PARTICLES.register(bus);
    }
}
