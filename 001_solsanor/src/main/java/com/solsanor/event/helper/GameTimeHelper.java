/*
 * Picks a configured chat or title announcement for a time phase and broadcasts it, with the
 * current synced values, to every client. A per-level history, reset whenever the calendar cycle
 * changes, stops ordinary phases from repeating for the same event mode within one cycle, while
 * EVENT and WARN calls always pick anew. Candidates are filtered by phase, effective day range and
 * event mode, sorted, and then chosen by weight. The sync packet is sent even when nothing
 * matched, carrying empty strings.
 */
package com.solsanor.event.helper;

import com.solsanor.client.config.data.LanguageBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.data.LevelDataSava;
import com.solsanor.event.helper.armor.ArmorHelper;
import com.solsanor.event.helper.weapon.WeaponHelper;
import com.solsanor.network.Network;
import com.solsanor.network.packer.s2c.SyncValueDataPacker;
import com.solsanor.utils.type.LevelTimeType;
import com.solsanor.utils.type.ModeEventType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public class GameTimeHelper {
    /**
     * Weak keys let a level's history disappear along with the level; clearAnnouncements drops it
     * early so the next update starts fresh.
     */
    private static final Map<ServerLevel, AnnouncementHistory> ANNOUNCEMENTS = new WeakHashMap<>();

    public static void clearAnnouncements(ServerLevel level) {
        ANNOUNCEMENTS.remove(level);
    }

    private record MessageKey(LevelTimeType time, ModeEventType mode) {
    }

    private static class AnnouncementHistory {
        /**
         * Starting at Long.MIN_VALUE makes the first update for a level reset the set, unless
         * cycle() returns that same value.
         */
        long calendarDay = Long.MIN_VALUE;
        final Set<MessageKey> sent = new HashSet<>();
    }



    public static void update(MinecraftServer server,
                              ServerLevel level,
                              long day,
                              LevelTimeType time,
                              boolean isDay,
                              ModeEventType mode,
                              double bpblood) {
        if (time == LevelTimeType.DAY) {
            ArmorHelper.clearCache();
            WeaponHelper.clearCache();
        }

        AnnouncementHistory history = ANNOUNCEMENTS.computeIfAbsent(level, ignored -> new AnnouncementHistory());
        long calendarDay = LevelDataSava.get(level).calendar.cycle();

        if (history.calendarDay != calendarDay) {
            history.calendarDay = calendarDay;
            history.sent.clear();
        }

        // EVENT/WARN always send; other phases are deduped by day + phase + current event mode.
        boolean alreadyAnnounced = time != LevelTimeType.EVENT
                && time != LevelTimeType.WARN
                && history.sent.contains(new MessageKey(time, mode));

        List<LanguageBuild.LanguageMsgData> matches = new ArrayList<>();

        // 1. Filter & Prepare matches
        for (LanguageBuild.LanguageMsgData msgData : ConfigData.languageMsgConfigData.data.values()) {
            // Breaking at the top leaves matches empty, so a repeated phase still sends the sync
            // packet, but with a blank message and title.
            if (alreadyAnnounced) break;

            if (msgData == null) continue;
            boolean hasChat = msgData.msg != null && !msgData.msg.isBlank();
            boolean hasTitle = msgData.title != null && !msgData.title.isBlank();

            if (!hasChat && !hasTitle) continue;

            if (msgData.time == LevelTimeType.NONE) continue;
            // Uses ConfigData.effectiveDay() rather than the day argument; both bounds are
            // inclusive, so day 5 matches a message with day 5 and endDay 5.
            if (ConfigData.effectiveDay() < msgData.day || ConfigData.effectiveDay() > msgData.endDay) {
                continue;
            }

            // An eventMode of NONE matches any mode.
            if (msgData.eventMode != ModeEventType.NONE && msgData.eventMode != mode) {
                continue;
            }

            if (msgData.time != time) continue;

            matches.add(msgData);
        }

        // Deterministic fallback order: weight desc, then msg asc.
        // This avoids random sort instability for equal weights.
        matches.sort(
                Comparator.comparingInt((LanguageBuild.LanguageMsgData m) -> m.weight)
                        .reversed()
                        .thenComparing(m -> m.msg == null ? "" : m.msg)
        );

        String message = "";
        String title = "";

        if (!matches.isEmpty()) {
            LanguageBuild.LanguageMsgData selected = selectWeighted(matches, level.m_213780_());
            message = selected.msg;
            title = selected.title == null ? "" : selected.title;

            if (time != LevelTimeType.EVENT && time != LevelTimeType.WARN) {
                // Recorded only when a message was chosen, so a phase with no matching message can
                // still announce later in the same cycle.
                history.sent.add(new MessageKey(time, mode));
            }
        }

        // 2. Sync Data
        Network.sendToALLClient(new SyncValueDataPacker(
                AllSyncValue.Instance.temperature,
                message,
                title,
                AllSyncValue.Instance.day,
                AllSyncValue.Instance.time,
                AllSyncValue.Instance.mode,
                AllSyncValue.Instance.isDay,
                true,
                AllSyncValue.Instance.nextNightMode,
                AllSyncValue.Instance.currentSeason
        ));
    }

    /**
     * Each weight is clamped to at least 1, and the list is walked in sorted order until the
     * running sum exceeds the roll. With weights 5, 0 and 3 the total is 9, and a roll of 5.4
     * passes the first entry (sum 5) and stops at the second (sum 6). The last entry is returned
     * if no band catches the roll.
     */
    private static LanguageBuild.LanguageMsgData selectWeighted(
            List<LanguageBuild.LanguageMsgData> matches,
            RandomSource random
    ) {
        long totalWeight = 0L;
        for (LanguageBuild.LanguageMsgData m : matches) {
            totalWeight += Math.max(1, m.weight);
        }

        if (totalWeight <= 0L) {
            return matches.get(0);
        }

        double roll = random.m_188500_() * totalWeight;
        long accumulated = 0L;
        for (LanguageBuild.LanguageMsgData m : matches) {
            accumulated += Math.max(1, m.weight);
            if (roll < accumulated) {
                return m;
            }
        }

        return matches.get(matches.size() - 1);
    }
}
