/*
 * Registers one particle type whose instances carry a TemporalGlyphOptions payload. The type gets
 * both TemporalGlyphOptions.DESERIALIZER and TemporalGlyphOptions.CODEC, so the same options can
 * be read either way. ParticleType is abstract, so an anonymous subclass supplies the codec.
 */
package net.quabedex.irons_chronomancy.registry;

import com.mojang.serialization.Codec;

import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.quabedex.irons_chronomancy.time.TemporalGlyphOptions;

/**
 * The school's particles. The glyph type carries its parameters in
 * {@code TemporalGlyphOptions}.
 */
public final class ModParticles {

    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "irons_chronomancy");

    /**
     * The options type parameter ties this particle to TemporalGlyphOptions, so spawning it needs
     * an options instance rather than a plain type.
     */
    public static final RegistryObject<ParticleType<TemporalGlyphOptions>> TEMPORAL_GLYPH =
            PARTICLES.register("temporal_glyph", () -> new ParticleType<TemporalGlyphOptions>(true,
                    TemporalGlyphOptions.DESERIALIZER) {
                @Override
                public Codec<TemporalGlyphOptions> m_7652_() {
                    // Returns the shared codec from TemporalGlyphOptions, so the type and its
                    // options use one definition.
                    return TemporalGlyphOptions.CODEC;
                }
            });

    private ModParticles() {
    }

    /**
     * Attaches the particle register to the bus; TEMPORAL_GLYPH.get() fails until this has run and
     * registration has fired.
     */
    public static void register(IEventBus bus) {
        PARTICLES.register(bus);
    }
}
