/*
 * Decides whether seasons come from the Serene Seasons mod and, if so, samples that mod's state
 * for a server level. readExternalSeason both reads the season and records whether it is available
 * in the shared AllSyncValue flag, so useExternalSeasons reports the result of the most recent
 * read.
 */
package com.solsanor.compat.seasons;

import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.weather.SeasonType;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.Nullable;

public final class SeasonCompatibility {
    private SeasonCompatibility() {
    }

    public static boolean useExternalSeasons() {
        return AllSyncValue.Instance.externalSeasons;
    }

    public static boolean useExternalSeasons(@Nullable Level level) {
        return level != null && useExternalSeasons();
    }

    @Nullable
    public static SeasonSample readExternalSeason(ServerLevel level) {
        String source = ConfigData.commonConfigData == null
                ? "auto"
                : ConfigData.commonConfigData.season_source;
        // Only a source of "internal", in any case, turns external seasons off; "auto" or any
        // other value uses Serene Seasons whenever that mod is loaded.
        boolean available = !"internal".equalsIgnoreCase(source) && ModList.get().isLoaded("sereneseasons");
        AllSyncValue.Instance.externalSeasons = available;
        return available ? SereneSeasonsApi.read(level) : null;
    }

    public record SeasonSample(SeasonType season, double cycleFraction, long calendarDay) {
    }
}
