/*
 * Computes glyph clock angles and draws line-art glyphs as strokes passed to a caller-supplied
 * StrokeSink, with no tie to a renderer. A shared 96-entry sine and cosine table, filled once when
 * the class loads, gives the ring and hour-tick positions. The angle functions produce the
 * clockAngle that clock turns into its hands. x comes from sine and y from cosine, so angle zero
 * points along +y.
 */
package net.quabedex.irons_chronomancy.client.particle;

/** Renderer-independent motion and transform math for the line-art glyphs. */
public final class TemporalGlyphGeometry {
    /**
     * 96 divides evenly by 8, 16, 32 and 12, so ring segments and hour ticks fall on exact table
     * entries.
     */
    private static final int TABLE_SIZE = 96;
    private static final double TAU = Math.PI * 2.0;
    private static final double[] SIN = new double[TABLE_SIZE];
    private static final double[] COS = new double[TABLE_SIZE];
    private static final double[][] OUTLINE = {
            {-4, 32}, {4, 32}, {4, 24}, {8, 24}, {8, 12}, {4, 12}, {4, 0},
            {-4, 0}, {-4, 12}, {-8, 12}, {-8, 24}, {-4, 24}, {-4, 32}
    };

    static {
        for (int index = 0; index < TABLE_SIZE; index++) {
            SIN[index] = Math.sin(index * TAU / TABLE_SIZE);
            COS[index] = Math.cos(index * TAU / TABLE_SIZE);
        }
    }

    private TemporalGlyphGeometry() {}

    /** Clock angle for a speed factor; slower below 1, capped at a factor of 3, wrapped after twelve turns. */
    public static double speedAngle(double age, double speedFactor) {
        // At or above 1 the rate is 0.18 per unit of factor, capped at 0.54. Below 1 it is 0.06
        // per unit, with the factor floored at 0.1. So factor 0.99 gives about 0.059 and factor 1
        // gives 0.18, a jump at 1.
        double omega = speedFactor >= 1.0 ? 0.18d * Math.min(3.0, speedFactor) : 0.06d * Math.max(0.1, speedFactor);
        return (age * omega) % (TAU * 12.0);
    }

    /**
     * Proportional cuboid bound for a particle at a local point. Width is entity width and
     * height is 45 percent below, 55 above.
     */
    public static double bodyFrontFraction(double x, double y, double z, double width, double height) {
        double length = Math.sqrt(x * x + y * y + z * z);
        // A point at the origin has no ray direction, so it counts as inside.
        if (length < 1.0e-6) return 0.0;
        double halfWidth = Math.max(0.02, width * 0.5) + 0.025;
        double vertical = Math.max(0.02, height * (y < 0.0 ? 0.45 : 0.55)) + 0.025;
        // scale becomes the ray multiplier at which the point meets the nearest padded face. Any
        // point inside the box gives a scale of 1 or more, so the result is 0. For example, x=1
        // with width 0.6 gives halfWidth 0.325, and since 1×0.675 exceeds 0.25, it returns 0.325.
        double scale = Double.POSITIVE_INFINITY;
        if (Math.abs(x) > 1.0e-6) scale = Math.min(scale, halfWidth / Math.abs(x));
        if (Math.abs(y) > 1.0e-6) scale = Math.min(scale, vertical / Math.abs(y));
        if (Math.abs(z) > 1.0e-6) scale = Math.min(scale, halfWidth / Math.abs(z));
        return length * (1.0 - scale) > 0.25 ? scale : 0.0;
    }

    /** Runs the clock backwards for rewind. */
    public static double rewindAngle(double age) {
        // Java's % keeps the sign, so the result stays between minus twelve turns and zero.
        return (-age * 0.32d) % (TAU * 12.0);
    }

    /** Turns one third of a revolution backward per completed hit, clamped to three hits. */
    public static double paradoxAngle(int paradoxHits) {
        int clamped = Math.max(0, Math.min(3, paradoxHits));
        // For example, 2 hits give -4π/3, and 5 hits clamp to 3 hits, which gives -2π.
        return -clamped * TAU / 3.0;
    }

    public static void ring(StrokeSink out, double radius, int colour, float alpha, int segments) {
        if (segments != 8 && segments != 16 && segments != 32) throw new IllegalArgumentException("Glyph ring segments must be 8, 16 or 32");
        for (int index = 0; index < segments; index++) {
            int first = index * TABLE_SIZE / segments;
            // The modulo wraps the last endpoint back to entry 0 and closes the ring. With 8
            // segments, index 7 goes from entry 84 to entry 0.
            int second = ((index + 1) * TABLE_SIZE / segments) % TABLE_SIZE;
            out.line(SIN[first] * radius, COS[first] * radius,
                    SIN[second] * radius, COS[second] * radius, 0.026, colour, alpha);
        }
    }

    public static void clock(StrokeSink out, double radius, double clockAngle, int colour, float alpha, int segments) {
        ring(out, radius, colour, alpha * 0.76f, segments);
        for (int hour = 0; hour < 12; hour++) {
            // Each step of 8 entries is a 30-degree step in the 96-entry table.
            int index = hour * 8;
            // Hours 0, 3, 6 and 9 get longer ticks that start at 0.77 of the radius.
            double inner = radius * (hour % 3 == 0 ? 0.77 : 0.87);
            out.line(SIN[index] * inner, COS[index] * inner,
                    SIN[index] * radius, COS[index] * radius, 0.029, colour, alpha);
        }
        out.line(0, 0, Math.sin(clockAngle) * radius * 0.72, Math.cos(clockAngle) * radius * 0.72,
                0.035, colour, alpha);
        // The hour hand moves at a twelfth of the minute hand's rate, offset by a fixed -1.05
        // radians.
        double hourAngle = clockAngle / 12.0 - 1.05;
        out.line(0, 0, Math.sin(hourAngle) * radius * 0.44, Math.cos(hourAngle) * radius * 0.44,
                0.045, colour, alpha);
    }

    /** Echo silhouette outline, 16 by 32 outline units, scaled down to glyph size. */
    public static void echo(StrokeSink out, int colour, float alpha) {
        // At this unit, the 32-unit outline height becomes 1.875.
        double unit = 7.5 / 128.0;
        for (int index = 1; index < OUTLINE.length; index++) {
            out.line(OUTLINE[index - 1][0] * unit, OUTLINE[index - 1][1] * unit,
                    OUTLINE[index][0] * unit, OUTLINE[index][1] * unit, 0.025, colour, alpha);
        }
        out.line(0, 0, 0, 12 * unit, 0.022, colour, alpha);
        out.line(-4 * unit, 24 * unit, 4 * unit, 24 * unit, 0.022, colour, alpha);
        out.line(-4 * unit, 12 * unit, -4 * unit, 24 * unit, 0.022, colour, alpha);
        out.line(4 * unit, 12 * unit, 4 * unit, 24 * unit, 0.022, colour, alpha);
    }

    @FunctionalInterface
    public interface StrokeSink {
        void line(double x1, double y1, double x2, double y2, double width, int colour, float alpha);
    }
}
