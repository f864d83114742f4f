/*
 * Emits chunk coordinates around an origin in rings from the centre outward. A cursor spreads one
 * sweep over several calls, and the next sweep waits until a tick deadline. Moving the origin
 * restarts the sweep at once.
 */
package org.com.bunkercore.utils;

import java.util.function.LongConsumer;

public final class NearbyChunkScan {
    private final int[] xs, zs; private final long interval;
    private int cx = Integer.MIN_VALUE, cz, cursor; private long nextSweep;
    public NearbyChunkScan(int radius, long intervalTicks) {
        // For radius 1, n is 9 and the order is (0,0) followed by the eight cells whose larger
        // offset is 1.
        interval = intervalTicks; int n = (radius * 2 + 1) * (radius * 2 + 1); xs = new int[n]; zs = new int[n]; int i = 0;
        for (int ring = 0; ring <= radius; ring++) for (int x = -ring; x <= ring; x++) for (int z = -ring; z <= ring; z++)
            if (Math.max(Math.abs(x), Math.abs(z)) == ring) { xs[i] = x; zs[i++] = z; }
    }
    public void reset() { cx = Integer.MIN_VALUE; cursor = 0; nextSweep = 0L; }
    /** Visits up to {@code maxPairs} packed coordinates of the current sweep around the origin; returns how many were visited. */
    public int visit(int originX, int originZ, long now, int maxPairs, LongConsumer consumer) {
        if (originX != cx || originZ != cz) { cx = originX; cz = originZ; cursor = 0; nextSweep = 0L; }
        // The cursor wraps only after the pause, so a finished sweep restarts on the first call at
        // or past nextSweep.
        if (now < nextSweep) return 0; if (cursor == xs.length) cursor = 0;
        int emitted = 0;
        while (emitted < maxPairs && cursor < xs.length) {
            // X fills the low 32 bits and Z the high 32 bits. Origin (3,-2) at offset (0,0) packs
            // to 3 | (-2L << 32).
            long pair = ((long) (cx + xs[cursor]) & 0xFFFF_FFFFL) | (((long) (cz + zs[cursor])) << 32);
            cursor++; emitted++; consumer.accept(pair);
        }
        if (cursor == xs.length) nextSweep = now + interval;
        return emitted;
    }
}
