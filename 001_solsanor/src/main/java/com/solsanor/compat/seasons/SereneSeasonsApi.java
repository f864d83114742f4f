/*
 * Converts the Serene Seasons state of a level into a SeasonSample, returning null when the mod's
 * data provider or state is missing; SeasonCompatibility calls it only after confirming the mod is
 * loaded.
 */
package com.solsanor.compat.seasons;

import com.solsanor.weather.SeasonType;

import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

import sereneseasons.api.season.ISeasonState;
import sereneseasons.api.season.SeasonHelper;

final class SereneSeasonsApi {
    private SereneSeasonsApi() {
    }

    @Nullable
    static SeasonCompatibility.SeasonSample read(ServerLevel level) {
        if (SeasonHelper.dataProvider == null) return null;
        ISeasonState state = SeasonHelper.getSeasonState(level);
        if (state == null || state.getSeason() == null || state.getCycleDuration() <= 0) return null;
        SeasonType season = switch (state.getSeason()) {
            case SPRING -> SeasonType.SPRING;
            case SUMMER -> SeasonType.SUMMER;
            case AUTUMN -> SeasonType.AUTUMN;
            case WINTER -> SeasonType.WINTER;
        };
        // floorMod keeps the position in [0, 1) even for negative tick counts; for example 250
        // ticks into a 1000-tick cycle gives 0.25, and the duration check above prevents a
        // division by zero.
        double fraction = Math.floorMod(state.getSeasonCycleTicks(), state.getCycleDuration()) / (double) state.getCycleDuration();
        return new SeasonCompatibility.SeasonSample(season, fraction, state.getDay());
    }
}
