/*
 * Keeps one process-wide set of calendar, moon, season and event-mode values in public mutable
 * fields that callers read and write directly. The moon phase and the retention countdown are
 * worked out from day alone, and reset puts every field back to its initial value.
 */
package com.solsanor.event.data;

import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.SeasonType;

/**
 * The calendar, event and weather state shared by the server logic and, through
 * SyncValueDataPacker, the client.
 */
public class AllSyncValue {
    public static final AllSyncValue Instance = new AllSyncValue();

    public float temperature;
    public long day;
    public int time;
    public ModeEventType mode = ModeEventType.TIME;
    public ModeEventType nextNightMode = ModeEventType.TIME;
    public boolean isDay = true;
    public SeasonType currentSeason = SeasonType.SPRING;
    public boolean externalSeasons;
    public boolean temporaryDragonMoon;
    /**
     * -1 stands for no planned night, and reset restores it.
     */
    public long plannedNightDay = -1L;

    /** One phase a day over the eight-day lunar cycle; phase 4 is the new moon. */
    public int moonPhase() {
        // floorMod keeps the phase in 0..7 even for a negative day; day 13 gives phase 5.
        return (int) Math.floorMod(day, 8L);
    }

    /**
     * Days left until the current N-day retention period ends; an interval below 1 counts as 1.
     */
    public int calculateRetentionDays(int interval) {
        int n = Math.max(1, interval);
        // Example: an interval of 7 on day 10 gives 7 - 3 = 4, and on day 14 it gives the full 7,
        // so the result is never 0.
        return n - (int) Math.floorMod(day, (long) n);
    }

    /** Back to the state of a new world, so nothing of the previous world leaks into the next. */
    public void reset() {
        temperature = 0.0F;
        day = 0L;
        time = 0;
        mode = ModeEventType.TIME;
        nextNightMode = ModeEventType.TIME;
        isDay = true;
        currentSeason = SeasonType.SPRING;
        externalSeasons = false;
        temporaryDragonMoon = false;
        plannedNightDay = -1L;
    }
}
