/*
 * Static facade for other code to read and change the shared world state held in
 * AllSyncValue.Instance: day, time, moon phase, temperature, season, and the current and
 * next-night mode events. Getters return the shared fields directly, while setters apply rules.
 * Acid rain cannot be set in winter, switching to winter ends acid rain, temperature is clamped,
 * and the day is changed through the event scheduler on the server thread. The next-night setter
 * also writes the saved event calendar when a server is running. Money values come from the
 * Bunkercore capability for a server player, and from the value TalentCostHandler keeps on the
 * client.
 */
package com.solsanor.api;

import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.data.EventCalendar;
import com.solsanor.event.data.LevelDataSava;
import com.solsanor.event.helper.IndependentEventScheduler;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.SeasonType;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.com.bunkercore.capability.BunkerCoreCapabilityProvider;
import org.com.bunkercore.capability.EconomyComponent;
import org.com.bunkercore.capability.IBunkercoreData;
import org.com.bunkercore.talent.TalentCostHandler;

/**
 * EOD API 运行时接口。
 */
public class EodAPI {

    private EodAPI() {
    }

    // ==================== 时间接口 ====================

    /**
     * 获取当前游戏天数。
     *
     * @return 当前游戏天数
     */
    public static long getCurrentDay() {
        return AllSyncValue.Instance.day;
    }

    /**
     * 获取当前天内的时间。
     *
     * @return 当前天内的时间
     */
    public static int getCurrentTime() {
        return AllSyncValue.Instance.time;
    }

    /**
     * 获取月相。
     *
     * @return 月相值
     */
    public static int getMoonPhase() {
        // The phase is computed by AllSyncValue.moonPhase() rather than read from a stored field.
        return AllSyncValue.Instance.moonPhase();
    }

    /**
     * 判断当前天数是否为白天。
     *
     * @return 当前天数是否为白天
     */
    public static boolean isDay() {
        return AllSyncValue.Instance.isDay;
    }

    /**
     * 计算 N 日常驻物品的剩余保留天数。
     *
     * @param interval 常驻天数配置值
     * @return 剩余保留天数
     */
    public static int getRetentionDays(int interval) {
        // No validation is done here, so a zero or negative interval is passed through to the
        // shared instance as given.
        return AllSyncValue.Instance.calculateRetentionDays(interval);
    }

    // ==================== Bunkercore 金钱接口 ====================
    /**
     * 获取 Bunkercore 的 金钱记录接口。
     *
     * @param player 你的玩家类
     * @return 这个玩家对应的金钱记录接口，玩家没有对应数据时返回 null
     */
    public static EconomyComponent moneyOf(ServerPlayer player) {
        // An absent capability becomes null, which is returned as is. A present one must hold a
        // "money" component castable to EconomyComponent, or the cast throws ClassCastException.
        IBunkercoreData cap = player.getCapability(BunkerCoreCapabilityProvider.PLAYER_VALUE).orElse(null);
        if (cap == null) return null;
        return (EconomyComponent) cap.getCapability().getComponent("money");
    }

    /**
     * 获取客户端记录的 Bunkercore的金钱 信息。
     *
     * @return 金钱信息
     */
    public static float getOfMoney() {
        // Takes no player: it returns the single value TalentCostHandler keeps for the key
        // "money".
        return TalentCostHandler.getClientValue("money");
    }

    /**
     * 获取当前世界气温。
     *
     * @return 当前世界气温
     */
    public static float getTemperature() {
        return AllSyncValue.Instance.temperature;
    }

    /**
     * 获取当前季节。
     *
     * @return 当前季节
     */
    public static SeasonType getSeason() {
        return AllSyncValue.Instance.currentSeason;
    }

    /**
     * 判断当前是否为冬季。
     *
     * @return 当前是否为冬季
     */
    public static boolean isWinter() {
        return AllSyncValue.Instance.currentSeason == SeasonType.WINTER;
    }

    /**
     * 判断当前是否为夏季。
     *
     * @return 当前是否为夏季
     */
    public static boolean isSummer() {
        return AllSyncValue.Instance.currentSeason == SeasonType.SUMMER;
    }
    // ==================== 模式事件接口 ====================

    /**
     * 获取当前模式（enum）。
     */
    public static ModeEventType getModeType() {
        return AllSyncValue.Instance.mode;
    }

    /**
     * 获取当前模式名称（字符串）。
     */
    public static String getMode() {
        // A null mode is reported as "NONE" instead of throwing.
        return AllSyncValue.Instance.mode != null ? AllSyncValue.Instance.mode.name() : "NONE";
    }

    /**
     * 获取下一个晚上的模式事件（ModeEventType 枚举）。
     */
    public static ModeEventType getNextNightModeType() {
        return AllSyncValue.Instance.nextNightMode;
    }

    /**
     * 获取下一个晚上的模式事件名称（String）。
     */
    public static String getNextNightMode() {
        return AllSyncValue.Instance.nextNightMode != null
                ? AllSyncValue.Instance.nextNightMode.name()
                : "NONE";
    }

    /**
     * 判断酸雨事件是否生效。
     *
     * @return 是否酸雨事件生效
     */
    public static boolean isAcidRainEventActive() {
        return AllSyncValue.Instance.mode == ModeEventType.ACID_RAIN;
    }

    // ==================== 模式事件接口 ====================

    /**
     * 设置当前生效模式。
     * 酸雨模式在冬季会被拒绝。
     *
     * @param modeType 模式类型枚举值（如 ModeEventType.ACID_RAIN）
     * @return true 表示设置成功；false 表示被拒绝（如冬季无法设置酸雨）或参数为 null
     */
    public static boolean setMode(ModeEventType modeType) {
        if (modeType == null) {
            return false;
        }
        // Only ACID_RAIN is restricted by season; any other mode is accepted in every season.
        // Acceptance only assigns the shared field.
        if (modeType == ModeEventType.ACID_RAIN && AllSyncValue.Instance.currentSeason == SeasonType.WINTER) {
            return false;
        }
        AllSyncValue.Instance.mode = modeType;
        return true;
    }

    /**
     * 通过字符串设置当前生效模式。
     * 字符串会被转换为 ModeEventType 枚举，转换失败返回 false。
     *
     * @param modeName 模式名称字符串，如 "BLOOD"、"ACID_RAIN"
     * @return true 表示设置成功；false 表示名称无效、被拒绝或参数为 null
     */
    public static boolean setMode(String modeName) {
        if (modeName == null) {
            return false;
        }
        try {
            // Names are upper-cased first, so "acid_rain" resolves to ACID_RAIN. An unknown name
            // makes valueOf throw and returns false, and a valid name still goes through the
            // winter check.
            ModeEventType type = ModeEventType.valueOf(modeName.toUpperCase());
            return setMode(type);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * 设置下一个晚上的模式事件。
     *
     * @param modeType 模式类型枚举值（如 ModeEventType.BLOOD）
     * @return true 表示设置成功；false 表示被拒绝（如冬季无法设置酸雨）或参数为 null
     */
    public static boolean setNextNightMode(ModeEventType modeType) {
        if (modeType == null) {
            return false;
        }
        if (modeType == ModeEventType.ACID_RAIN && AllSyncValue.Instance.currentSeason == SeasonType.WINTER) {
            return false; // 冬季无法设置酸雨事件
        }
        // The scheduler reads the calendar's night each tick, so the night is set there.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server, only the shared field below changes and the saved calendar is
        // left untouched.
        if (server != null) {
            LevelDataSava data = LevelDataSava.get(server.m_129783_());
            data.calendar.night = modeType;
            // nightPlannedDay records calendar.cycle(), tying the planned night to the calendar's
            // current cycle.
            data.calendar.nightPlannedDay = data.calendar.cycle();
            data.m_77762_();
        }
        // The shared field is updated even without a server, so getNextNightMode reflects the new
        // value either way.
        AllSyncValue.Instance.nextNightMode = modeType;
        return true;
    }

    /**
     * 强制设置当前季节。
     * <p>
     * 若设置冬季，则同时清除进行中的酸雨事件。
     *
     * @param seasonType 季节类型枚举值
     */
    public static void setSeason(SeasonType seasonType) {
        if (seasonType == null) return;
        // The season is assigned before the acid rain check, and non-winter seasons never change
        // the mode.
        AllSyncValue.Instance.currentSeason = seasonType;
        // 冬季禁用酸雨
        if (seasonType == SeasonType.WINTER && AllSyncValue.Instance.mode == ModeEventType.ACID_RAIN) {
            // Acid rain is replaced by TIME, so isAcidRainEventActive turns false immediately
            // after switching to winter.
            AllSyncValue.Instance.mode = ModeEventType.TIME;
        }
    }

    /**
     * 设置当前世界气温，限制在 -100 ~ 100 之间。
     *
     * @param celsiusTarget 目标温度（°C）
     */
    public static void setTemperature(float celsiusTarget) {
        // JOML's clamp takes the bounds first and the value last, so 150 becomes 100, -120 becomes
        // -100 and 25 stays 25.
        AllSyncValue.Instance.temperature = org.joml.Math.clamp(-100f, 100f, celsiusTarget);
    }

    /**
     * 设置当前游戏天数，在服务器主线程执行。
     *
     * @param day 目标天数（小于 0 时忽略）
     */
    public static void setCurrentDay(long day) {
        if (day < 0) return;
        // Negative days return silently, while days above EventCalendar.MAX_DAY throw, so callers
        // see different outcomes for the two out-of-range cases.
        if (day > EventCalendar.MAX_DAY) throw new IllegalArgumentException("天数超出可设置范围");
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no server running, the call does nothing.
        if (server == null) return;
        // 确保在服务器主线程执行
        Runnable update = () -> IndependentEventScheduler.setDay(server.m_129783_(), day);
        // Runs the update at once when the server check passes, otherwise hands it to
        // server.execute to run later. Either way, IndependentEventScheduler.setDay receives the
        // same level and day.
        if (server.m_18695_()) update.run();
        else server.execute(update);
    }
}
