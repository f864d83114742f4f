/*
 * Plain data object for the global settings: public fields with defaults, maps that keep insertion
 * order, and nested row types whose field initialisers give every new row its starting values.
 * Only commonFloat gets entries in the constructor; every other map starts empty and is filled
 * from the config lists.
 */
package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Global economy, AI and common numbers. The rows of target_data_list, replace_data_list,
 * behavior_data_list and tacz_data_list land in the maps below.
 */
public class CommonBuild {
    public float max_money = 9999999.0F;
    public float default_money = 100.0F;
    public boolean useCurrency = true;
    public float Limit_Setting = 0.2F;
    public float normal_Setting = 0.05F;
    public float Limit_min_Setting = 100.0F;
    public float temperature = 20.0F;
    /**
     * "auto" prefers Serene Seasons when it is installed, "internal" always uses the built-in
     * seasons, and "serene" falls back to the built-in seasons when Serene Seasons is missing.
     */
    public String season_source = "auto";
    public boolean zombie_ai_lod = true;
    public boolean zombie_crowd_collisions = true;
    /** Seconds between follow-block scans. */
    public int follow_block_scan_interval = 5;
    /** Ticks between global sync broadcasts; 0 or less turns the broadcast off. */
    public int max_time = 20;
    public boolean enable_stuck_day = false;
    /** Number of 24000-tick cycles in one day while enable_stuck_day is on. */
    public long Retention_interval = 1L;
    public float GianSize = 3.0F;
    public float fishingStealChance = 0.1F;

    /**
     * Starts empty. Unlike commonFloat, no integer settings are seeded here.
     */
    public Map<String, CommonData_Int> commonData = new LinkedHashMap<>();
    public Map<String, CommonData_Float> commonFloat = new LinkedHashMap<>();
    /** Rows of target_data_list, keyed by row index. */
    public Map<String, TargetSelect> Target = new LinkedHashMap<>();
    /** Source selector to target selector. */
    public Map<String, String> replace_ = new LinkedHashMap<>();
    /** Rule name to block selector, one map per behavior_data_list type. */
    public Map<String, String> banlist = new LinkedHashMap<>();
    public Map<String, String> FollowBlockBreak = new LinkedHashMap<>();
    public Map<String, String> EquipChestMob = new LinkedHashMap<>();
    /** Rows of tacz_data_list, keyed by row index. */
    public Map<String, TaczData> taczData = new LinkedHashMap<>();

    public CommonBuild() {
        // Each seeded entry carries its translation key, a default, and bounds of 0 to 1. These
        // values are fractions, so 0.5 means half the time.
        commonFloat.put("replace_entity_chance", new CommonData_Float("solsanor.common.replace_entity_chance", 0.5F, 0.0F, 1.0F));
        commonFloat.put("spawn_tacz_zombie", new CommonData_Float("solsanor.common.spawn_tacz_zombie", 0.1F, 0.0F, 1.0F));
        commonFloat.put("zombieanimals_chance", new CommonData_Float("solsanor.common.zombieanimals_chance", 0.5F, 0.0F, 1.0F));
        commonFloat.put("tacz_hit_chance", new CommonData_Float("solsanor.common.tacz_hit_chance", 0.6F, 0.0F, 1.0F));
    }

    /**
     * An integer setting with the same shape as CommonData_Float: a translation key, a value, and
     * its lower and upper bounds.
     */
    public static class CommonData_Int {
        public String lang;
        public int value;
        public int min_value;
        public int max_value;

        public CommonData_Int(String lang, int value, int min_value, int max_value) {
            this.lang = lang;
            this.value = value;
            this.min_value = min_value;
            this.max_value = max_value;
        }
    }

    /**
     * A float setting: a translation key, a value, and its lower and upper bounds, such as the 0
     * to 1 used in the constructor.
     */
    public static class CommonData_Float {
        public String lang;
        public float value;
        public float min_value;
        public float max_value;

        public CommonData_Float(String lang, float value, float min_value, float max_value) {
            this.lang = lang;
            this.value = value;
            this.min_value = min_value;
            this.max_value = max_value;
        }
    }

    public static class TargetSelect {
        /**
         * A default row pairs minecraft:zombie with minecraft:pig and has no rule.
         */
        public String mobId = "minecraft:zombie";
        public String Target = "minecraft:pig";
        /** A non-blank rule takes precedence over Target. */
        public String targetRule = "";
    }

    /**
     * Defaults match the tacz_data_list row template, so a gun without a row still gets a usable
     * radius, weight and speed.
     */
    public static class TaczData {
        public String id = "";
        /**
         * The fire mode is kept as text, "AUTO" by default, rather than as an enum.
         */
        public String FireMode = "AUTO";
        public boolean AmmoInBarrel = true;
        public int weight = 40;
        public int radius = 22;
        public float move_sped = 1.0F;
        public int attadk_speed = 20;

        /**
         * The no-argument constructor leaves every field at the defaults set above.
         */
        public TaczData() {
        }
    }
}
