/*
 * Both helpers share a deadline: the ticks left to the next multiple of 10 on the server clock,
 * plus 4. Once networkTicks reaches that deadline they return 0; otherwise the window keeps a
 * positive previous value or is capped at 6, and the end age is the earlier of the previous end
 * and renderAge plus networkTicks.
 */
package net.quabedex.irons_chronomancy.client.particle;

/** Side-effect-free timing helpers for the end of a dilation glyph. */
final class TemporalGlyphTiming {
    private TemporalGlyphTiming() {}

    static int nextDilationEndWindow(int previousWindow, int networkTicks, int serverClockTick) {
        // floorMod keeps this in 1..10 even for negative clocks. For example, tick 23 gives 7 and
        // a deadline of 11, so networkTicks 8 with no previous window yields 6.
        int ticksToNextPoll = 10 - Math.floorMod(serverClockTick, 10);
        int newNetworkLeaseEnd = ticksToNextPoll + 4;
        if (networkTicks >= newNetworkLeaseEnd) return 0;
        return previousWindow > 0 ? previousWindow : Math.min(6, networkTicks);
    }

    static int nextDilationEndAge(int previousEndAge, int renderAge, int networkTicks, int serverClockTick) {
        int ticksToNextPoll = 10 - Math.floorMod(serverClockTick, 10);
        int newNetworkLeaseEnd = ticksToNextPoll + 4;
        if (networkTicks >= newNetworkLeaseEnd) return 0;
        int proposedEnd = renderAge + networkTicks;
        return previousEndAge > 0 ? Math.min(previousEndAge, proposedEnd) : proposedEnd;
    }
}
