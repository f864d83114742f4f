/*
 * Computes a deterministic meteor sample from a tick count and a salt. The same inputs always give
 * the same result, with no stored state.
 */
package org.com.bunkercore.client;

public final class MeteorClock {
    public record Sample(float progress, float speed, float yaw, float pitch, float tail, boolean active) {}

    public static Sample sample(long tick, int salt) {
        long local = tick + salt * 47L;
        long cycle = Math.floorDiv(local, 240);
        long hash = mix(cycle * 0x9E3779B97F4A7C15L + salt * 3917L);
        // Each 240-tick cycle gets one flight lasting 112 to 143 ticks and starting at tick 20 to
        // 51, so it ends by tick 194 and stays inside the cycle. The sample is active while
        // elapsed is in [0, duration).
        int duration = 112 + (int)((hash >>> 8) & 31L);
        int start = 20 + (int)((hash >>> 16) & 31L);
        long elapsed = Math.floorMod(local, 240) - start;
        return new Sample(
                (float)elapsed / duration,
                1f / duration,
                ((hash >>> 24) & 1023L) / 1023f * 2f - 1f,
                ((hash >>> 34) & 1023L) / 1023f * 2f - 1f,
                0.035f + ((hash >>> 44) & 255L) / 255f * 0.025f,
                elapsed >= 0 && elapsed < duration);
    }

    private static long mix(long value) {
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    private MeteorClock() {}
}
