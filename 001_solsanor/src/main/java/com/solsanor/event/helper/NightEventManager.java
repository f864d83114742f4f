/*
 * Picks the event mode for a day or a night. A mode qualifies only if it passes the global switch,
 * the "enable" stage window, its schedule rule and its own config gates. At night, roll may first
 * return BLOOD with a chance that grows by day; otherwise it makes a weighted draw among
 * qualifying modes, falling back to TIME when nothing qualifies or random modes are off.
 */
package com.solsanor.event.helper;

import com.solsanor.client.config.data.Daybuild;
import com.solsanor.client.config.data.EventScheduleBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.type.ModeEventType;

import net.minecraft.util.RandomSource;

public final class NightEventManager {

    /** 血月事件不会在白天执行，其余模式不受限制。 */
    public static boolean allowed(ModeEventType mode, boolean day) {
        return mode != ModeEventType.BLOOD || !day;
    }

    public static boolean eligible(ModeEventType mode, long day) {
        // Stage windows are inclusive at both ends.
        if (!ConfigData.dimensionConfigData.enable || !stageAllows("enable", day)) return false;
        EventScheduleBuild.Rule rule = ConfigData.dimensionConfigData.events.rules.get(mode);
        if (rule == null || !rule.includes(day)) return false;
        return switch (mode) {
            // Acid rain can only start from day 8.
            case ACID_RAIN -> day >= 8 && ConfigData.isModeEnable("acid_rain_enable");
            case EARTHQUAKE -> ConfigData.isModeEnable("earthquake_enable");
            case METEOR -> ConfigData.isModeEnable("spawn_meteor_enable") && stageAllows(
                    "spawn_meteor", day);
            default -> true;
        };
    }

    private static boolean stageAllows(String id, long day) {
        // Without the template or a day config, every stage check fails, so eligible returns false
        // for every mode.
        if (!ConfigData.isTemplateEnabled() || ConfigData.dayConfigData == null) return false;
        Daybuild.DayData stage = ConfigData.dayConfigData.data.get(id);
        return stage != null && day >= stage.day && day <= stage.endDay;
    }

    public static ModeEventType roll(RandomSource random, boolean night, long day) {
        if (night && eligible(ModeEventType.BLOOD, day) && random.m_188501_() < bloodChance(
                day)) return ModeEventType.BLOOD;
        // At night only TIME can enter this pool, since inPool admits just BLOOD and TIME at night
        // and BLOOD is excluded here.
        long total = 0;
        for (ModeEventType type : EventScheduleBuild.TYPES) {
            if (inPool(type, night) && type != ModeEventType.BLOOD && eligible(type, day))
                total += ConfigData.dimensionConfigData.events.rules.get(type).weight;
        }
        if (total == 0) return ModeEventType.TIME;
        // With weights TIME 3 and METEOR 1, pick lies in 0 to 4, and weights are subtracted in
        // TYPES order; if TIME comes first, any pick below 3 returns TIME.
        double pick = random.m_188500_() * total;
        for (ModeEventType type : EventScheduleBuild.TYPES) {
            if (inPool(type, night) && type != ModeEventType.BLOOD && eligible(type, day)) {
                pick -= ConfigData.dimensionConfigData.events.rules.get(type).weight;
                if (pick < 0) return type;
            }
        }
        // Reached only if rounding leaves pick at zero or above after the last weight.
        return ModeEventType.TIME;
    }

    public static float bloodChance(long day) {
        float base = 0.05F;
        float increment = 0.05F;
        if (ConfigData.dimensionConfigData != null) {
            base = ConfigData.dimensionConfigData.bloodMoonBaseChance;
            increment = ConfigData.dimensionConfigData.bloodMoonDailyIncrement;
        }
        // With the 0.05 defaults, day 5 gives 0.30 and day 19 onward gives 1; a negative day
        // counts as 0.
        return Math.min(1F, Math.max(0F, base + increment * Math.max(0, day)));
    }

    private static boolean inPool(ModeEventType type, boolean night) {
        return type == ModeEventType.TIME || (night ? type == ModeEventType.BLOOD : type
                != ModeEventType.BLOOD);
    }

    public static ModeEventType rollDayMode(RandomSource random, boolean enabled) {
        return enabled ? roll(random, false, AllSyncValue.Instance.day) : ModeEventType.TIME;
    }

    public static ModeEventType rollNextNightMode(RandomSource random, boolean enabled) {
        return enabled ? roll(random, true, AllSyncValue.Instance.day) : ModeEventType.TIME;
    }
}
