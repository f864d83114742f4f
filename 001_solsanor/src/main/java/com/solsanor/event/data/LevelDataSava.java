/*
 * Stores the per-world event data as one saved-data entry. get looks the entry up on the
 * overworld's storage, or creates it there. load rebuilds it from a compound tag, with fallbacks
 * for keys that are missing or that come from older saves, and the save override writes the same
 * five keys back. The calendar, the weather tag from before acid rain, the dragon-moon deadline,
 * the scene tag and the underlying mode are public fields that callers change directly.
 */
package com.solsanor.event.data;

import com.solsanor.utils.type.ModeEventType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.NotNull;

/**
 * World data kept with the overworld: the event calendar, the weather from before acid rain began,
 * and the dragon-moon state.
 */
public class LevelDataSava extends SavedData {
    public EventCalendar calendar = new EventCalendar();
    public CompoundTag beforeAcidWeather = new CompoundTag();
    public long dragonMoonUntil;
    public CompoundTag dragonMoonScene = new CompoundTag();
    public ModeEventType dragonMoonUnderlying = ModeEventType.TIME;

    /** Every level shares the overworld's entry. */
    public static LevelDataSava get(ServerLevel level) {
        DimensionDataStorage storage = level.m_7654_().m_129783_().m_8895_();
        // The key names the stored entry; load runs when the entry exists, and the no-argument
        // constructor runs otherwise.
        return storage.m_164861_(LevelDataSava::load, LevelDataSava::new, "solsanor_level_data");
    }

    /** Saves from before the calendar existed hold only "day" and "time"; they are migrated. */
    public static LevelDataSava load(CompoundTag tag) {
        LevelDataSava data = new LevelDataSava();
        // "calendar" wins when both layouts are present; with neither, the default empty calendar
        // stays.
        if (tag.m_128441_("calendar")) {
            data.calendar = EventCalendar.load(tag.m_128469_("calendar"));
        } else if (tag.m_128441_("day")) {
            data.calendar = EventCalendar.migrate(tag.m_128454_("day"), tag.m_128451_("time"));
        }
        // Missing compound keys read back as empty tags and a missing long reads as 0, so an older
        // save loads with no dragon moon pending.
        data.beforeAcidWeather = tag.m_128469_("beforeAcidWeather");
        data.dragonMoonUntil = tag.m_128454_("dragonMoonUntil");
        data.dragonMoonScene = tag.m_128469_("dragonMoonScene");
        try {
            // An absent or unrecognised name makes valueOf throw, so both cases fall back to TIME.
            data.dragonMoonUnderlying = ModeEventType.valueOf(tag.m_128461_("dragonMoonUnderlying"));
        } catch (IllegalArgumentException ignored) {
            data.dragonMoonUnderlying = ModeEventType.TIME;
        }
        return data;
    }

    @Override
    public @NotNull CompoundTag m_7176_(CompoundTag tag) {
        // These key names must match the ones load reads; renaming one here leaves existing saves
        // unreadable for that field.
        tag.m_128365_("calendar", calendar.save());
        tag.m_128365_("beforeAcidWeather", beforeAcidWeather);
        tag.m_128356_("dragonMoonUntil", dragonMoonUntil);
        tag.m_128365_("dragonMoonScene", dragonMoonScene);
        tag.m_128359_("dragonMoonUnderlying", dragonMoonUnderlying.name());
        return tag;
    }
}
