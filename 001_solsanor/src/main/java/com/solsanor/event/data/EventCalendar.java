/*
 * Keeps the mod's own clock and event schedule. It tracks a running tick count for time of cycle,
 * a day counter whose length config can stretch, and the pending, warned and active event modes
 * with their deadlines. advance moves the clock by one tick and pushes day and time of cycle into
 * AllSyncValue through publish. setDay jumps to a given day and wipes every schedule field. save
 * and load round-trip all fields through a CompoundTag, and migrate builds a calendar from a bare
 * day and time pair.
 */
package com.solsanor.event.data;

import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.utils.type.ModeEventType;

import net.minecraft.nbt.CompoundTag;

public final class EventCalendar {
    public static final long TICKS_PER_CYCLE = 24000L;
    private static final long MAX_DAY_LENGTH = 8760000L;
    public static final long MAX_DAY = 1052896351237L;
    public long ticks;
    public long day;
    public long dayTicks;
    /**
     * A value of -1 marks these schedule fields as unset; setDay resets them to it.
     */
    public long pendingStart = -1;
    public long pendingWarning = -1;
    public long pendingDay = -1;
    public long pendingDuration;
    public ModeEventType pending = ModeEventType.TIME;
    public boolean warned;
    public ModeEventType active = ModeEventType.TIME;

    public long bloodUntil = -1;
    public long activeUntil = -1;

    public long nightPlannedDay = -1;
    public long nightConsumedDay = -1;
    public long nightWarningDay = -1;   // 发出夜间提醒的那一天，-1 未提醒
    public ModeEventType night = ModeEventType.TIME;

    public static long dayLength() {
        CommonBuild data = ConfigData.commonConfigData;
        // Days per calendar day are clamped to 1..365 and apply only when the config exists and
        // enables them. Retention_interval 3 gives 72000 ticks, 0 gives one cycle, and 1000 gives
        // 365 cycles.
        long days = data != null && data.enable_stuck_day ? Math.max(1L, Math.min(365L, data.Retention_interval)) : 1L;
        return TICKS_PER_CYCLE * days;
    }

    public long cycle() {
        return ticks / TICKS_PER_CYCLE;
    }

    public int timeOfCycle() {
        return (int) Math.floorMod(ticks, TICKS_PER_CYCLE);
    }

    public double dayProgress() {
        // Capping at dayLength - 1 keeps the result below 1.0. With a 24000-tick day and dayTicks
        // 12000, the progress is 0.5.
        return (double) Math.min(dayTicks, dayLength() - 1L) / (double) dayLength();
    }

    public void advance() {
        // ticks stops growing near Long.MAX_VALUE instead of overflowing, while the day count
        // keeps advancing.
        if (ticks < Long.MAX_VALUE - 240000L) {
            ticks += 1L;
        }
        if (++dayTicks >= dayLength()) {
            // Dividing instead of adding one absorbs a config change that shortens the day. For
            // example, dayTicks 50001 against a 24000-tick day adds 2 days and leaves 2001.
            day += dayTicks / dayLength();
            dayTicks = dayTicks % dayLength();
        }
        publish();
    }

    public void publish() {
        AllSyncValue.Instance.day = day;
        AllSyncValue.Instance.time = timeOfCycle();
    }

    public long dayAt(long futureTick) {
        // Target ticks earlier than now are treated as now. With day 5, dayTicks 20000 and a
        // 24000-tick day, a tick 10000 ahead falls on day 6.
        return day + (dayTicks + Math.max(0L, futureTick - ticks)) / dayLength();
    }

    public void setDay(long value) {
        if (value < 0 || value > MAX_DAY) {
            throw new IllegalArgumentException("天数超出可设置范围");
        }
        day = value;
        dayTicks = 0;
        nightWarningDay = -1;
        nightConsumedDay = -1;
        nightPlannedDay = -1;
        activeUntil = -1;
        pendingDay = -1;
        pendingWarning = -1;
        pendingStart = -1;
        bloodUntil = -1;
        night = ModeEventType.TIME;
        active = ModeEventType.TIME;
        pending = ModeEventType.TIME;
        warned = false;
        publish();
    }

    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.m_128356_("bloodUntil", bloodUntil);
        tag.m_128356_("ticks", ticks);
        tag.m_128356_("day", day);
        tag.m_128356_("dayTicks", dayTicks);
        tag.m_128356_("pendingStart", pendingStart);
        tag.m_128356_("pendingWarning", pendingWarning);
        tag.m_128356_("pendingDay", pendingDay);
        tag.m_128356_("pendingDuration", pendingDuration);
        tag.m_128359_("pending", pending.name());
        tag.m_128379_("warned", warned);
        tag.m_128359_("active", active.name());
        tag.m_128356_("activeUntil", activeUntil);
        tag.m_128356_("nightPlannedDay", nightPlannedDay);
        tag.m_128356_("nightConsumedDay", nightConsumedDay);
        tag.m_128356_("nightWarningDay", nightWarningDay);
        tag.m_128359_("night", night.name());
        return tag;
    }

    public static EventCalendar load(CompoundTag tag) {
        var calendar = new EventCalendar();
        // Only bloodUntil gets an explicit -1 when its key is absent, and the three clock fields
        // are clamped to be non-negative.
        calendar.bloodUntil = tag.m_128441_("bloodUntil") ? tag.m_128454_("bloodUntil") : -1L;
        calendar.ticks = Math.max(0L, tag.m_128454_("ticks"));
        calendar.day = Math.max(0L, tag.m_128454_("day"));
        calendar.dayTicks = Math.max(0L, tag.m_128454_("dayTicks"));
        calendar.pendingStart = tag.m_128454_("pendingStart");
        calendar.pendingWarning = tag.m_128454_("pendingWarning");
        calendar.pendingDay = tag.m_128454_("pendingDay");
        calendar.pendingDuration = tag.m_128454_("pendingDuration");
        calendar.pending = mode(tag, "pending");
        calendar.warned = tag.m_128471_("warned");
        calendar.active = mode(tag, "active");
        calendar.activeUntil = tag.m_128454_("activeUntil");
        calendar.nightPlannedDay = tag.m_128454_("nightPlannedDay");
        calendar.nightConsumedDay = tag.m_128454_("nightConsumedDay");
        calendar.nightWarningDay = tag.m_128454_("nightWarningDay");
        calendar.night = mode(tag, "night");
        return calendar;
    }

    private static ModeEventType mode(CompoundTag tag, String key) {
        try {
            // Any stored name that valueOf rejects falls back to TIME instead of failing the load.
            return ModeEventType.valueOf(tag.m_128461_(key));
        } catch (IllegalArgumentException ignored) {
            return ModeEventType.TIME;
        }
    }

    public static EventCalendar migrate(long day, int time) {
        var calendar = new EventCalendar();
        calendar.day = Math.max(0L, day);
        // The time is folded into one cycle. Day 3 and time 25000 with a 24000-tick day give ticks
        // 73000 and dayTicks 1000, while day itself stays 3.
        calendar.ticks = Math.min(calendar.day, MAX_DAY) * dayLength() + Math.floorMod(time, TICKS_PER_CYCLE);
        calendar.dayTicks = Math.floorMod(time, TICKS_PER_CYCLE);
        return calendar;
    }
}
