/*
 * Migrates a raw config map to the dynamic armour progression preset once, keyed by a stored
 * version number. applyIfNeeded skips maps already at VERSION or higher. Otherwise it forces two
 * entity switches, moves the equip stage to start on day 10 with no end, replaces the armour list
 * with rows from defaultEntries and stamps the version. Nested maps are copied before editing, so
 * any keys it does not set are kept.
 */
package com.solsanor.config;

import com.solsanor.client.config.data.ArrmorBuild;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Shared first-run/old-config migration for dynamic armour progression. */
public final class ArmorProgressionPreset {
    public static final String VERSION_KEY = "zombie_armor_progression_version";
    public static final int VERSION = 2;

    public static boolean applyIfNeeded(Map<String, Object> values) {
        Object oldVersion = values.get(VERSION_KEY);
        // A missing or non-numeric version, or one below 2, falls through and the preset is
        // applied.
        if (oldVersion instanceof Number number && number.intValue() >= VERSION) return false;

        Map<String, Object> switches = copyMap(values.get("entity_switches"));
        switches.put("Data.override_mirage_spawn_enable", false);
        switches.put("Data.equip_enable", true);
        values.put("entity_switches", switches);

        Map<String, Object> stages = copyMap(values.get("day_stages_list"));
        Map<String, Object> equip = copyMap(stages.get("data.equip"));
        equip.put("day", 10);
        // Integer.MAX_VALUE serves as an open end for the equip stage.
        equip.put("endDay", Integer.MAX_VALUE);
        stages.put("data.equip", equip);
        values.put("day_stages_list", stages);

        // The whole list is replaced rather than merged, so existing armour rows are dropped on
        // migration.
        values.put("armor_data_list", defaultEntries());
        values.put(VERSION_KEY, VERSION);
        return true;
    }

    public static List<Map<String, Object>> defaultEntries() {
        List<Map<String, Object>> result = new ArrayList<>();
        // One row per constant in the order values() returns them; enchantments start as an empty
        // list and the slot is stored by its enum name.
        for (ArrmorBuild.Arrmor source : ArrmorBuild.Arrmor.values()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", source.id);
            entry.put("chance", source.chance);
            entry.put("enchanted", source.enchanted);
            entry.put("enchantes_list", new ArrayList<>());
            entry.put("tag", source.tag);
            entry.put("slot", source.slot.name());
            entry.put("day", source.day);
            entry.put("end_day", source.end_day);
            result.add(entry);
        }
        return result;
    }

    private static Map<String, Object> copyMap(Object value) {
        // Anything that is not a Map, null included, becomes an empty map; the unchecked cast
        // assumes string keys.
        return value instanceof Map<?, ?> old ? new LinkedHashMap<>((Map<String, Object>) old) : new LinkedHashMap<>();
    }

    private ArmorProgressionPreset() {
    }
}
