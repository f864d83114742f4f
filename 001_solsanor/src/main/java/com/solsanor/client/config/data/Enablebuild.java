/*
 * Seeds the default feature switch table. Every key in the array is created switched on, with its
 * own name as lang. One more key is then added switched off. Data is a LinkedHashMap, so the
 * switches keep the order of the array.
 */
package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Feature switches keyed by name. Each lang equals its key, which is what /solsanor enable
 * suggests and looks up.
 */
public class Enablebuild {
    public Map<String, EnableData> Data = new LinkedHashMap<>();

    public Enablebuild() {
        // The key names do not follow one pattern. Most end in _enable, but some do not, such as
        // entity_climb, immune_fire and enable_spawn, and some only share a name with a Daybuild
        // stage. Lookups must use exactly these strings.
        String[] on = {
                "goal_enable", "target_enable", "follow_enable", "jump_enable", "fly_enable", "entity_climb",
                "break_target_block", "picked_target_container", "spawn_tnt_zombie", "place_block_enable", "break_block_enable", "place_tnt_enable",
                "fishing_enable", "trident_enable", "shield_enable", "bow_enable", "sword_enable",
                "jump_attack_enable", "immune_fire", "rebirth_enable", "pearls_enable", "immune_sun_enable",
                "use_potions_enable", "dispenser_enable", "barker_vehicle_enable", "spawn_tacz_enable",
                "zbl_vehicle_enable", "gigantic_enable", "attribute_enable", "equip_enable", "entity_drop_enable",
                "entity_replace_enable", "golden_apple_enable", "zombieanimals_enable", "weapon_enable", "tool_enable",
                "enable_spawn", "replace_entity", "enable_temp", "earthquake_enable", "stay_mode_enable",
                "acid_rain_enable", "spawn_meteor_enable"
        };
        // A key listed twice here would produce one entry.
        for (String key : on) Data.put(key, new EnableData(true, key));
        // The once-per-save mirage zombie is off unless switched on.
        Data.put("override_mirage_spawn_enable", new EnableData(false, "override_mirage_spawn_enable"));
    }

    public static class EnableData {
        public boolean enable;
        public String lang;

        public EnableData(boolean enable, String lang) {
            this.enable = enable;
            this.lang = lang;
        }
    }
}
