/*
 * Seeds the default day window for every staged behaviour, listed in the order they unlock from
 * day 0 up to day 90. put stores each window under its key and uses the key as its lang. Almost
 * every window closes at day 100.
 */
package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Day windows per stage, both ends inclusive. Each lang equals its key, which is what /solsanor day
 * suggests and looks up. Integer.MAX_VALUE as endDay means the stage never ends.
 */
public class Daybuild {
    public Map<String, DayData> data = new LinkedHashMap<>();

    public Daybuild() {
        put("enable", 0, 100);
        put("enable_temp", 0, 100);
        put("attribute", 0, 100);
        put("follow", 0, 100);
        put("sword", 0, 100);
        put("jump", 0, 100);
        put("fire", 0, 100);
        put("immune_sun", 0, 100);
        put("spawn_meteor", 5, 100);
        put("break_block", 5, 100);
        // equip is the only stage that runs to Integer.MAX_VALUE. This matches ArrmorBuild's
        // progression, which starts at day 10 and whose netherite tier never ends.
        put("equip", 10, Integer.MAX_VALUE);
        put("bow", 10, 100);
        put("place_block", 10, 100);
        put("jump_attack", 15, 100);
        put("entity_climb", 15, 100);
        put("shield", 20, 100);
        put("break_target_block", 20, 100);
        put("picked_target_container", 20, 100);
        put("fishing", 25, 100);
        put("potions", 30, 100);
        put("trident", 30, 100);
        put("golden_apple", 35, 100);
        put("dispenser", 40, 100);
        put("spawn_tnt_zombie", 40, 100);
        put("pearls", 45, 100);
        put("gigantic", 50, 100);
        put("barker_vehicle", 55, 100);
        put("place_tnt", 60, 100);
        put("fly", 65, 100);
        put("spawn_tacz", 70, 100);
        put("spawn_zbl", 90, 100);
    }

    /**
     * A repeated key would replace the earlier window while keeping the key's first position in
     * the LinkedHashMap.
     */
    private void put(String key, int day, int endDay) {
        data.put(key, new DayData(day, endDay, key));
    }

    public static class DayData {
        public int day;
        public int endDay;
        public String lang;

        public DayData(int day, int endDay, String lang) {
            this.day = day;
            this.endDay = endDay;
            this.lang = lang;
        }
    }
}
