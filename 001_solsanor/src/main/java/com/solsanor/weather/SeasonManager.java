/*
 * Advances a 120-day, four-season calendar and derives a temperature from it, storing both in the
 * shared AllSyncValue.Instance fields that the client particle handlers also read.
 * tickSeasonSystem folds the day counter into the year and lets a SeasonCompatibility sample
 * override the season and year position. When the temperature module is on, it reports season
 * changes to onSeasonChange and writes a sine-curve temperature plus daily noise.
 * getSeasonFromTemperature runs that curve backwards.
 */
package com.solsanor.weather;

import com.solsanor.compat.seasons.SeasonCompatibility;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.data.LevelDataSava;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.type.ModeEventType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.storage.ServerLevelData;

/**
 * 季节管理器 - 季节流转与气温推导
 */
public class SeasonManager {

    /**
     * The two lengths must stay in step: getSeasonForDay divides the day-of-year by 30 to index
     * the four SeasonType constants, so the year must be exactly 4 × 30 = 120 days.
     */
    public static final int DAYS_PER_SEASON = 30; 
    public static final int TOTAL_YEAR_DAYS = 120;

    // 基准参数：年平均气温与振幅
    private static final float YEARLY_AVERAGE_TEMP = 12.0f;
    private static final float TEMP_AMPLITUDE = 25.0f;

    /**
     * Depends on AllSyncValue.Instance.day being current. currentDayIdx is the fractional year
     * position that drives the curve, while yearDayInt, 1 to 120, only selects the daily noise.
     */
    public static void tickSeasonSystem(ServerLevel world) {
        long currentDayInt = AllSyncValue.Instance.day;
        double currentDayIdx = Math.floorMod(currentDayInt, TOTAL_YEAR_DAYS) + LevelDataSava.get(world).calendar.dayProgress();

        // 将绝对天数折叠入 1~120 的年内天数
        long yearDayInt = Math.floorMod(currentDayInt, TOTAL_YEAR_DAYS) + 1;

        // Example: day 250 leaves floorMod 10, so yearDayInt is 11 and the season index is 10 / 30
        // = 0, SPRING.
        SeasonType currentSeason = getSeasonForDay(currentDayInt);
        SeasonCompatibility.SeasonSample external = SeasonCompatibility.readExternalSeason(world);
        // An external sample replaces all three values, scaling its cycle fraction to 120 days and
        // adding 1 to its calendar day as the internal path does.
        if (external != null) {
            currentSeason = external.season();
            currentDayIdx = external.cycleFraction() * TOTAL_YEAR_DAYS;
            yearDayInt = external.calendarDay() + 1L;
        }

        // 判断气温模块是否开启
        if (ConfigData.isDayEnable("enable_temp") && ConfigData.isModeEnable("enable_temp")) {

            if (AllSyncValue.Instance.currentSeason != currentSeason) {
                SeasonType oldSeason = AllSyncValue.Instance.currentSeason;
                AllSyncValue.Instance.currentSeason = currentSeason;
                // A null previous season marks the first assignment, which is recorded without a
                // broadcast or weather change.
                if (oldSeason != null) {
                    onSeasonChange(world, oldSeason, currentSeason);
                }
            }

            // 气温计算：正弦曲线，相位平移15天，第45天最热、第105天最冷
            double radians = 2 * Math.PI * (currentDayIdx - 15) / TOTAL_YEAR_DAYS;

            // 基线年度起伏 (最高 37度 ~ 最低 -13度)
            float baseCurveTemp = YEARLY_AVERAGE_TEMP + (float)(Math.sin(radians) * TEMP_AMPLITUDE);

            // 每日扰动：±1.5度的偏移
            float dailyNoise = (float)(Math.sin(yearDayInt * 0.5) * 1.5f);

            // Example: currentDayIdx 10.5 and yearDayInt 11 give a base of 12 + 25 × sin(−0.236) ≈
            // 6.2 and noise of 1.5 × sin(5.5) ≈ −1.06, about 5.1 degrees in all.
            AllSyncValue.Instance.temperature =  baseCurveTemp + dailyNoise;

        } else {
            // With the module off the season still follows the calendar, but onSeasonChange never
            // fires and temperature is left untouched.
            AllSyncValue.Instance.currentSeason = currentSeason;
        }
    }

    public static SeasonType getSeasonForDay(long day) {
        return SeasonType.values()[Math.floorMod(day, TOTAL_YEAR_DAYS) / DAYS_PER_SEASON];
    }

    /**
     * A null world yields SPRING. Otherwise the daily noise is subtracted, and the internal
     * calendar decides only whether the curve is rising.
     */
    public static SeasonType getSeasonFromTemperature(ServerLevel world, float currentTemp) {
        if (world == null) {
            return SeasonType.SPRING;
        }
        long currentDayInt = AllSyncValue.Instance.day;
        double currentDayIdx = Math.floorMod(currentDayInt, TOTAL_YEAR_DAYS) + LevelDataSava.get(world).calendar.dayProgress();
        long yearDayInt = Math.floorMod(currentDayInt, TOTAL_YEAR_DAYS) + 1L;

        float dailyNoise = (float)(Math.sin(yearDayInt * 0.5) * 1.5f);
        float baseTemp = currentTemp - dailyNoise;
        // 第105天（最冷）之后到第45天（最热）之间为升温段
        boolean isTemperatureRising = currentDayIdx > 105 || currentDayIdx <= 45;

        // Example: 30 degrees on day index 60 with noise of about −1.19 gives a base of about 31.2
        // on the falling side, so SUMMER.
        if (baseTemp >= YEARLY_AVERAGE_TEMP) {
            if (isTemperatureRising) {
                return SeasonType.SPRING;
            } else if (baseTemp > 27.0f) {
                return SeasonType.SUMMER;
            } else {
                return SeasonType.AUTUMN;
            }
        } else if (isTemperatureRising) {
            // WINTER comes only from the rising side below about −3; cold readings while falling
            // end as AUTUMN.
            if (baseTemp < -3.000001f) {
                return SeasonType.WINTER;
            }
            return SeasonType.SPRING;
        }
        return SeasonType.AUTUMN;
    }

    /**
     * Players are messaged before any early return, so every change is announced even when the
     * weather is left alone.
     */
    private static void onSeasonChange(ServerLevel world, SeasonType from, SeasonType to) {
        Component message = Component.m_237113_("§b[世界] §f大地气候进入了全新的季节：§e" + to.getName());

        for (ServerPlayer player : world.m_6907_()) {
            player.m_213846_(message);
        }

        if (SeasonCompatibility.useExternalSeasons()) {
            return;
        }

        // 酸雨事件进行中时不覆盖天气，交由状态机处理
        if (AllSyncValue.Instance.mode == ModeEventType.ACID_RAIN) {
            ModUtils.debug("【季节系统】当前正处于酸雨灾难事件中，避让当天季节初始天气，交予状态机。");
            return;
        }

        if (EnvironmentManager.hasManualWeatherOverride(world) || !world.m_46469_().m_46207_(GameRules.f_46150_)) {
            ModUtils.debug("【季节系统】手动天气覆写生效中，季节切换不覆盖天气");
            return;
        }

        ServerLevelData levelData = (ServerLevelData) world.m_6106_();

        switch (to) {
            case SUMMER -> {
                world.m_8606_(24000, 0, false, false);
                levelData.m_6399_(0);
            }
            case AUTUMN -> {
                world.m_8606_(0, 24000, true, false);
                levelData.m_6393_(0);
                levelData.m_6399_(24000);
            }
            case WINTER -> {
                world.m_8606_(0, 24000, true, false);
                levelData.m_6393_(0);
                levelData.m_6399_(24000);
            }
            case SPRING -> {
                world.m_8606_(12000, 0, false, false);
                levelData.m_6399_(0);
            }
        }
        EnvironmentManager.preserveCurrentWeatherDuration(world);
    }
}
