/*
 * Decides where the internal seasons take over precipitation: only in the overworld, in a level
 * passing supportsPrecipitation's two dimension-type flag checks, with the temperature module
 * enabled, a season already set and no external season source. Callers pass the vanilla value as
 * natural and get it back unchanged whenever internal seasons don't apply.
 */
package com.solsanor.weather;

import com.solsanor.compat.seasons.SeasonCompatibility;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;

public final class SeasonalWeatherPolicy {
    private SeasonalWeatherPolicy() {
    }

    public static boolean isOverworld(LevelReader level) {
        return level instanceof Level world && world.m_46472_().equals(Level.f_46428_);
    }

    public static boolean supportsPrecipitation(LevelReader level) {
        return level != null && level.m_6042_().f_223549_() && !level.m_6042_().f_63856_();
    }

    public static boolean useInternalSeasons(LevelReader level) {
        return isOverworld(level)
                && supportsPrecipitation(level)
                && ConfigData.isDayEnable("enable_temp")
                && ConfigData.isModeEnable("enable_temp")
                && AllSyncValue.Instance.currentSeason != null
                && !SeasonCompatibility.useExternalSeasons();
    }

    /**
     * Under internal seasons every biome precipitates, even one whose natural value is false.
     */
    public static boolean hasPrecipitation(LevelReader level, boolean natural) {
        return supportsPrecipitation(level) && (useInternalSeasons(level) || natural);
    }

    public static Biome.Precipitation precipitation(LevelReader level, Biome.Precipitation natural) {
        if (!supportsPrecipitation(level)) {
            return Biome.Precipitation.NONE;
        }
        if (!useInternalSeasons(level)) {
            return natural;
        }
        // Only WINTER turns precipitation into snow; every other season, summer included, gives
        // rain regardless of the biome.
        return AllSyncValue.Instance.currentSeason == SeasonType.WINTER
                ? Biome.Precipitation.SNOW
                : Biome.Precipitation.RAIN;
    }

    public static Biome.Precipitation precipitation(LevelReader level, Biome biome, BlockPos pos) {
        return precipitation(level, biome.m_264600_(pos));
    }
}
