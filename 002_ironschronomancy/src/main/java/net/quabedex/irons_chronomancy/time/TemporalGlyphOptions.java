/*
 * Particle options for the temporal glyph particle. They carry a shape code from FIELD to
 * WALL_RIPPLE, three floats dx, dy and dz, a scale, a secondary value, a tick count, an entity id
 * and a phase. The compact constructor clamps every field except phase, so values built in code,
 * decoded by CODEC or read from the network all end up in range. CODEC maps named fields.
 * STREAM_CODEC writes shape and ticks as single bytes, the entity id as a varint and phase as a
 * full int, and reads them back in the same order.
 */
package net.quabedex.irons_chronomancy.time;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.quabedex.irons_chronomancy.registry.ModParticles;

public record TemporalGlyphOptions(
        int shape,
        float dx, float dy, float dz,
        float scale,
        float secondary,
        int ticks,
        int entityId,
        int phase
) implements ParticleOptions {
    public static final int FIELD = 0;
    public static final int WALL = 1;
    public static final int PULSE = 2;
    public static final int REWIND = 3;
    public static final int MARK = 4;
    public static final int RUPTURE = 5;
    public static final int STEP = 6;
    public static final int AURA = 7;
    public static final int FROZEN = 8;
    public static final int BOLT = 9;
    public static final int ANCHOR = 10;
    public static final int PARADOX_HIT = 11;
    public static final int DEBT_BORROW = 12;
    public static final int DEBT_REPAY = 13;
    public static final int WALL_RIPPLE = 14;

    public static final MapCodec<TemporalGlyphOptions> CODEC =
            RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.INT.fieldOf("shape")
                            .forGetter(TemporalGlyphOptions::shape),
                    Codec.FLOAT.fieldOf("dx")
                            .forGetter(TemporalGlyphOptions::dx),
                    Codec.FLOAT.fieldOf("dy")
                            .forGetter(TemporalGlyphOptions::dy),
                    Codec.FLOAT.fieldOf("dz")
                            .forGetter(TemporalGlyphOptions::dz),
                    Codec.FLOAT.fieldOf("scale")
                            .forGetter(TemporalGlyphOptions::scale),
                    Codec.FLOAT.fieldOf("secondary")
                            .forGetter(TemporalGlyphOptions::secondary),
                    Codec.INT.fieldOf("ticks")
                            .forGetter(TemporalGlyphOptions::ticks),
                    Codec.INT.fieldOf("entity_id")
                            .forGetter(TemporalGlyphOptions::entityId),
                    Codec.INT.fieldOf("phase")
                            .forGetter(TemporalGlyphOptions::phase))
                    .apply(instance, TemporalGlyphOptions::new));

    public static final StreamCodec<RegistryFriendlyByteBuf,
            TemporalGlyphOptions> STREAM_CODEC = StreamCodec.of(
            (buffer, value) -> value.writeToNetwork(buffer),
            buffer -> new TemporalGlyphOptions(
                    buffer.readUnsignedByte(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    buffer.readUnsignedByte(),
                    buffer.readVarInt(),
                    buffer.readInt()));

    public TemporalGlyphOptions {
        // An out-of-range shape snaps to the nearest end. For example, 20 becomes WALL_RIPPLE (14)
        // and -3 becomes FIELD (0).
        shape = Math.max(FIELD, Math.min(WALL_RIPPLE, shape));
        dx = finiteClamp(dx, -4096f, 4096f);
        dy = finiteClamp(dy, -4096f, 4096f);
        dz = finiteClamp(dz, -4096f, 4096f);
        scale = finiteClamp(scale, .02f, 64f);
        secondary = finiteClamp(secondary, -32f, 32f);
        // ticks is held to 2 through 40, so it fits the single byte it is sent in.
        ticks = Math.max(2, Math.min(40, ticks));
        // Any negative entity id becomes -1.
        entityId = Math.max(-1, entityId);
    }

    /**
     * A NaN or infinite value becomes the minimum rather than zero. For example, a NaN scale
     * becomes .02 and a NaN dx becomes -4096.
     */
    private static float finiteClamp(float value, float min, float max) {
        return Float.isFinite(value)
                ? Math.max(min, Math.min(max, value))
                : min;
    }

    @Override
    public ParticleType<?> getType() {
        return ModParticles.TEMPORAL_GLYPH.get();
    }

    public void writeToNetwork(RegistryFriendlyByteBuf buffer) {
        buffer.writeByte(shape);
        buffer.writeFloat(dx); buffer.writeFloat(dy); buffer.writeFloat(dz);
        buffer.writeFloat(scale);
        buffer.writeFloat(secondary);
        buffer.writeByte(ticks);
        buffer.writeVarInt(entityId);
        buffer.writeInt(phase);
    }

    /**
     * Floats go through %s, so they print in Java's own float text form regardless of locale.
     */
    public String writeToString() {
        return String.format(
                Locale.ROOT,
                "irons_chronomancy:temporal_glyph %d %s %s %s %s %s %d %d %d",
                shape, dx, dy, dz, scale, secondary,
                ticks, entityId, phase);
    }
}
