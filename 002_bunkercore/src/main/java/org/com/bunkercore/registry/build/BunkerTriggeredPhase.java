/*
 * Splits the 24000-tick day into four equal, half-open ranges [start, end). getPhaseByTime reduces
 * its input by remainder 24000 and returns the first phase, in declaration order, that contains
 * it. Every non-negative time therefore maps to exactly one phase.
 */
package org.com.bunkercore.registry.build;

public enum BunkerTriggeredPhase {

    MORNING(0L, 6000L),

    NOON(6000L, 12000L),

    EVENING(12000L, 18000L),

    NIGHT(18000L, 24000L);

    private final long startTime;
    private final long endTime;

    BunkerTriggeredPhase(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
    public long getStartTime() {
        return startTime;
    }
    public long getEndTime() {
        return endTime;
    }

    public boolean contains(long time) {
        long dayTime = time % 24000L;
        // The bound for NIGHT is written out but equals its endTime, so NIGHT uses the same
        // half-open rule as the other phases.
        if (this == NIGHT) {
            return dayTime >= startTime && dayTime < 24000L;
        } else {
            return dayTime >= startTime && dayTime < endTime;
        }
    }

    public static BunkerTriggeredPhase getPhaseByTime(long time) {
        long dayTime = time % 24000L;
        for (BunkerTriggeredPhase phase : values()) {
            if (phase.contains(dayTime)) {
                return phase;
            }
        }
        // This point is only reached when the remainder is negative, for example -100, and since
        // this range test fails as well, such input returns MORNING.
        if (dayTime >= 18000L && dayTime < 24000L) {
            return NIGHT;
        }
        return MORNING;
    }
}
