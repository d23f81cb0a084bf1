/*
 * Carries the parameters of one temporal glyph particle and converts them between a codec form, a
 * network buffer and a command text form. Every path that builds an instance, whether the codec,
 * the buffer reader or the text reader, ends in the compact constructor, so all decoded values are
 * clamped the same way. The buffer writer and reader handle the nine fields in the same order. The
 * text writer emits them in the same order the text reader parses them.
 */
package net.quabedex.irons_chronomancy.time;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.quabedex.irons_chronomancy.registry.ModParticles;

/**
 * Server-to-client particle payload for temporal glyph effects.
 * All values are clamped to safe ranges on construction.
 */
public record TemporalGlyphOptions(
        int shape,
        float dx,
        float dy,
        float dz,
        float scale,
        float secondary,
        int ticks,
        int entityId,
        int phase
) implements ParticleOptions {
    /**
     * Shape ids. FIELD and WALL_RIPPLE are also the lower and upper bounds the constructor clamps
     * shape to, so a new shape past WALL_RIPPLE would be clamped down unless that bound moves.
     */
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

    /**
     * Decoding calls the canonical constructor, so codec input gets the same clamping as any other
     * construction.
     */
    public static final Codec<TemporalGlyphOptions> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("shape").forGetter(TemporalGlyphOptions::shape),
            Codec.FLOAT.fieldOf("dx").forGetter(TemporalGlyphOptions::dx),
            Codec.FLOAT.fieldOf("dy").forGetter(TemporalGlyphOptions::dy),
            Codec.FLOAT.fieldOf("dz").forGetter(TemporalGlyphOptions::dz),
            Codec.FLOAT.fieldOf("scale").forGetter(TemporalGlyphOptions::scale),
            Codec.FLOAT.fieldOf("secondary").forGetter(TemporalGlyphOptions::secondary),
            Codec.INT.fieldOf("ticks").forGetter(TemporalGlyphOptions::ticks),
            Codec.INT.fieldOf("entity_id").forGetter(TemporalGlyphOptions::entityId),
            Codec.INT.fieldOf("phase").forGetter(TemporalGlyphOptions::phase)
    ).apply(instance, TemporalGlyphOptions::new));

    /**
     * Out-of-range input is clamped rather than rejected: shape 20 becomes 14, shape -3 becomes 0,
     * ticks 100 becomes 40, and entityId -7 becomes -1. Phase passes through unchanged.
     */
    public TemporalGlyphOptions {
        shape = Math.max(FIELD, Math.min(WALL_RIPPLE, shape));
        dx = finiteClamp(dx, -4096.0F, 4096.0F);
        dy = finiteClamp(dy, -4096.0F, 4096.0F);
        dz = finiteClamp(dz, -4096.0F, 4096.0F);
        scale = finiteClamp(scale, 0.02F, 64.0F);
        secondary = finiteClamp(secondary, -32.0F, 32.0F);
        ticks = Math.max(2, Math.min(40, ticks));
        entityId = Math.max(-1, entityId);
    }

    /**
     * A NaN or infinite value falls to the minimum rather than either bound. For example, scale
     * NaN becomes 0.02 and dx positive infinity becomes -4096.
     */
    private static float finiteClamp(float value, float min, float max) {
        return Float.isFinite(value) ? Math.max(min, Math.min(max, value)) : min;
    }

    @SuppressWarnings("deprecation")
    public static final ParticleOptions.Deserializer<TemporalGlyphOptions> DESERIALIZER = new ParticleOptions.Deserializer<>() {
        @Override
        public TemporalGlyphOptions m_5739_(ParticleType<TemporalGlyphOptions> type, StringReader reader)
                throws CommandSyntaxException {
            // Each of the nine fields must be preceded by exactly one space, matching the layout
            // written by the text form below.
            reader.expect(' ');
            int shape = reader.readInt();
            reader.expect(' ');
            float dx = reader.readFloat();
            reader.expect(' ');
            float dy = reader.readFloat();
            reader.expect(' ');
            float dz = reader.readFloat();
            reader.expect(' ');
            float scale = reader.readFloat();
            reader.expect(' ');
            float secondary = reader.readFloat();
            reader.expect(' ');
            int ticks = reader.readInt();
            reader.expect(' ');
            int entityId = reader.readInt();
            reader.expect(' ');
            int phase = reader.readInt();
            return new TemporalGlyphOptions(shape, dx, dy, dz, scale, secondary, ticks, entityId, phase);
        }

        @Override
        public TemporalGlyphOptions m_6507_(ParticleType<TemporalGlyphOptions> type, FriendlyByteBuf buffer) {
            // Shape and ticks are read as unsigned bytes. The constructor keeps them within 0 to
            // 14 and 2 to 40, which always fit in one byte. Field order must stay identical to the
            // writer below.
            return new TemporalGlyphOptions(
                    buffer.readUnsignedByte(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    buffer.readUnsignedByte(),
                    buffer.m_130242_(),
                    buffer.readInt()
            );
        }
    };

    @Override
    public ParticleType<?> m_6012_() {
        return ModParticles.TEMPORAL_GLYPH.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buffer) {
        // Shape and ticks are written as single bytes, relying on the constructor's clamping to
        // keep them in byte range.
        buffer.writeByte(shape);
        buffer.writeFloat(dx);
        buffer.writeFloat(dy);
        buffer.writeFloat(dz);
        buffer.writeFloat(scale);
        buffer.writeFloat(secondary);
        buffer.writeByte(ticks);
        buffer.m_130130_(entityId);
        buffer.writeInt(phase);
    }

    @Override
    public String m_5942_() {
        // Locale.ROOT keeps the decimal separator a dot whatever the default locale is, so the
        // floats stay parseable by the text reader.
        return String.format(Locale.ROOT,
                "irons_chronomancy:temporal_glyph %d %s %s %s %s %s %d %d %d",
                shape, dx, dy, dz, scale, secondary, ticks, entityId, phase);
    }
}
