/*
 * Runs a per-level event calendar each tick. It rolls one night mode per calendar cycle and plans
 * one pending hazard (acid rain, earthquake or meteor) at a random tick, then warns before it,
 * starts it and expires it. It also switches blood mode on and off around night. State lives in
 * the level's saved EventCalendar and in AllSyncValue.Instance, whose mode is both read and
 * written here, and warnings go out through GameTimeHelper.update with the WARN phase.
 */
package com.solsanor.event.helper;

import com.solsanor.client.config.data.EventScheduleBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.data.EventCalendar;
import com.solsanor.event.data.LevelDataSava;
import com.solsanor.utils.type.LevelTimeType;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.SeasonManager;

import net.minecraft.server.level.ServerLevel;

public final class IndependentEventScheduler {
    private IndependentEventScheduler() {
    }

    public static boolean hazard(ModeEventType mode) {
        return mode == ModeEventType.ACID_RAIN
                || mode == ModeEventType.EARTHQUAKE
                || mode == ModeEventType.METEOR;
    }

    public static void tick(ServerLevel level) {
        LevelDataSava data = LevelDataSava.get(level);
        EventCalendar c = data.calendar;
        AllSyncValue s = AllSyncValue.Instance;
        boolean day = Math.floorMod(level.m_46468_(), 24000L) < 12000L;
        s.isDay = day;
        if (c.nightPlannedDay != c.cycle()) {
            c.night = NightEventManager.roll(level.f_46441_, true, c.day);
            c.nightPlannedDay = c.cycle();
        }
        if (!NightEventManager.eligible(c.night, c.day)) {
            c.night = ModeEventType.TIME;
        }
        s.nextNightMode = c.night;
        s.plannedNightDay = c.nightPlannedDay;

        // The blood-night warning goes out once per cycle, during the day, and only when m_6907_()
        // is non-empty.
        if (day && c.night == ModeEventType.BLOOD && c.nightWarningDay != c.cycle() && !level.m_6907_().isEmpty()) {
            warn(level, c.night);
            c.nightWarningDay = c.cycle();
        }

        if (c.pendingStart < 0L) {
            plan(level, c.cycle());
        }
        if (hazard(c.pending) && !NightEventManager.eligible(c.pending, c.dayAt(c.pendingStart))) {
            c.pending = ModeEventType.TIME;
        }
        // Sent at most once per plan, only inside [pendingWarning, pendingStart); acid rain also
        // stops warning during the last 999 ticks before its start.
        if (!c.warned
                && hazard(c.pending)
                && c.ticks >= c.pendingWarning
                && c.ticks < c.pendingStart
                && (c.pending != ModeEventType.ACID_RAIN || c.ticks <= c.pendingStart - 1000L)
                && !level.m_6907_().isEmpty()) {
            warn(level, c.pending);
            c.warned = true;
        }

        // Adopts a hazard mode set elsewhere, with a freshly drawn duration, and clears the
        // tracked hazard once the synced mode is no longer a hazard; this runs before the expiry
        // and start checks so they see matching state.
        if (hazard(s.mode) && s.mode != c.active) {
            c.active = s.mode;
            c.activeUntil = c.ticks + duration(level, s.mode);
        } else if (!hazard(s.mode) && hazard(c.active)) {
            c.active = ModeEventType.TIME;
            c.activeUntil = -1L;
        }
        if (hazard(c.active)
                && (c.ticks >= c.activeUntil || !NightEventManager.eligible(c.active, c.day))) {
            c.active = ModeEventType.TIME;
            c.activeUntil = -1L;
            s.mode = ModeEventType.TIME;
        }

        // A pending hazard starts only if no hazard is running and it is still eligible, otherwise
        // it is skipped; either way, the next plan targets the later of the current cycle and the
        // cycle after the pending day.
        if (c.ticks >= c.pendingStart) {
            long nextCycle = c.pendingDay + 1L;
            if (hazard(c.pending) && !hazard(c.active) && NightEventManager.eligible(c.pending, c.day)) {
                c.active = c.pending;
                c.activeUntil = c.ticks + c.pendingDuration;
                s.mode = c.active;
            }
            plan(level, Math.max(c.cycle(), nextCycle));
        }

        if (s.mode == ModeEventType.BLOOD && c.bloodUntil < 0L) {
            c.bloodUntil = c.ticks + 12000L;
        }
        if (s.mode == ModeEventType.BLOOD
                && (day || c.ticks >= c.bloodUntil || !NightEventManager.eligible(ModeEventType.BLOOD, c.day))) {
            s.mode = ModeEventType.TIME;
        }
        // nightConsumedDay lets the planned blood night start only once per cycle, so a blood mode
        // ended by its timer does not restart that same night.
        if (!day
                && !hazard(s.mode)
                && c.night == ModeEventType.BLOOD
                && c.nightConsumedDay != c.cycle()) {
            s.mode = ModeEventType.BLOOD;
            c.bloodUntil = c.ticks + 12000L;
            c.nightConsumedDay = c.cycle();
        }
        if (s.mode != ModeEventType.BLOOD) {
            c.bloodUntil = -1L;
        }
        if (s.mode == ModeEventType.NONE) {
            s.mode = ModeEventType.TIME;
        }

        data.m_77762_();
    }

    public static void plan(ServerLevel level, long cycle) {
        EventCalendar c = LevelDataSava.get(level).calendar;
        // Starts at least 2000 ticks ahead; if that point already falls in the next cycle,
        // planning moves to that cycle, and pendingStart stays below the start of the cycle after
        // it.
        long lower = Math.max(c.ticks + 2000L, cycle * EventCalendar.TICKS_PER_CYCLE);
        if (lower >= (cycle + 1L) * EventCalendar.TICKS_PER_CYCLE) {
            cycle++;
            lower = Math.max(c.ticks + 2000L, cycle * EventCalendar.TICKS_PER_CYCLE);
        }
        long upper = (cycle + 1L) * EventCalendar.TICKS_PER_CYCLE;
        c.pendingStart = lower + level.f_46441_.m_188503_((int) Math.max(1L, upper - lower));
        c.pendingDay = cycle;
        c.pending = NightEventManager.roll(level.f_46441_, false, c.dayAt(c.pendingStart));
        c.pendingDuration = hazard(c.pending) ? duration(level, c.pending) : 0L;
        // Acid rain warns 1000 ticks plus a random offset bounded by 1001 before its start; other
        // hazards may warn from the start of the planned cycle.
        c.pendingWarning = c.pending == ModeEventType.ACID_RAIN
                ? c.pendingStart - 1000L - level.f_46441_.m_188503_(1001)
                : cycle * EventCalendar.TICKS_PER_CYCLE;
        c.warned = false;
    }

    public static int duration(ServerLevel level, ModeEventType mode) {
        if (mode == ModeEventType.ACID_RAIN && ConfigData.dimensionConfigData != null) {
            // Acid rain length comes from minutes in config, e.g. 5 minutes gives 5 × 60 × 20 =
            // 6000 ticks, never below 20; other modes add a random offset bounded by max − min + 1
            // to the rule's minimum.
            return Math.max(20, ConfigData.dimensionConfigData.acid_rain_duration_minutes * 60 * 20);
        }
        EventScheduleBuild.Rule r = ConfigData.dimensionConfigData.events.rules.get(mode);
        return r.minDuration + level.f_46441_.m_188503_(r.maxDuration - r.minDuration + 1);
    }

    public static void setDay(ServerLevel level, long day) {
        LevelDataSava data = LevelDataSava.get(level);
        data.calendar.setDay(day);
        AllSyncValue.Instance.mode = ModeEventType.TIME;
        AllSyncValue.Instance.nextNightMode = ModeEventType.TIME;
        data.m_77762_();
        // Clearing the history lets daily phase announcements repeat after the jump; the EVENT
        // announcement that follows uses mode TIME.
        GameTimeHelper.clearAnnouncements(level);
        SeasonManager.tickSeasonSystem(level);
        GameTimeHelper.update(level.m_7654_(), level, day, LevelTimeType.EVENT, AllSyncValue.Instance.isDay, ModeEventType.TIME, 0.0);
    }

    private static void warn(ServerLevel level, ModeEventType mode) {
        GameTimeHelper.update(level.m_7654_(), level, AllSyncValue.Instance.day, LevelTimeType.WARN, AllSyncValue.Instance.isDay, mode, 0.0);
    }
}
