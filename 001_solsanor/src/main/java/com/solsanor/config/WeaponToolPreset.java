/*
 * Builds default weapon and tool rows and writes them into a raw config map once per version.
 * applyIfNeeded turns on both switches, replaces weapon_data_list and tool_data_list with fresh
 * defaults and records VERSION. A stored version of 1 or more makes it a no-op. The row helper
 * turns each default entry and its enchantments into plain nested maps and lists.
 */
package com.solsanor.config;

import com.solsanor.client.config.data.ArrmorBuild;
import com.solsanor.client.config.data.ToolBuild;
import com.solsanor.client.config.data.WeaponBuild;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * First-install and old-config migration for weapon/tool progression.
 *
 * Versioned so preset edits reach existing installations without re-stomping
 * user edits once the version is recorded. Reuses the armor progression row
 * schema (id/chance/enchanted/tag/day/end_day/enchantes_list).
 */
public final class WeaponToolPreset {
    public static final String VERSION_KEY = "weapon_tool_progression_version";
    public static final int VERSION = 1;

    public static boolean applyIfNeeded(Map<String, Object> values) {
        Object oldVersion = values.get(VERSION_KEY);
        // A missing, non-numeric or lower version leads to applying the preset.
        if (oldVersion instanceof Number number && number.intValue() >= VERSION) return false;

        Map<String, Object> switches = copyMap(values.get("entity_switches"));
        switches.put("Data.weapon_enable", true);
        switches.put("Data.tool_enable", true);
        values.put("entity_switches", switches);

        // Both lists are replaced wholesale rather than merged with existing rows.
        values.put("weapon_data_list", defaultWeaponEntries());
        values.put("tool_data_list", defaultToolEntries());
        values.put(VERSION_KEY, VERSION);
        return true;
    }

    public static List<Map<String, Object>> defaultWeaponEntries() {
        List<Map<String, Object>> result = new ArrayList<>();
        for (WeaponBuild.Weapon source : new WeaponBuild().Weapon.values()) {
            // One row per default weapon, in insertion order.
            result.add(row(source.id, source.chance, source.enchanted, source.tag, source.day, source.end_day, source.enchantes));
        }
        return result;
    }

    public static List<Map<String, Object>> defaultToolEntries() {
        List<Map<String, Object>> result = new ArrayList<>();
        // Same shape as the weapon loop: one row per default tool, in the order values() returns
        // them.
        for (ToolBuild.Tool source : new ToolBuild().Tool.values()) {
            result.add(row(source.id, source.chance, source.enchanted, source.tag, source.day, source.end_day, source.enchantes));
        }
        return result;
    }

    /**
     * Unlike armour rows, these rows have no slot key and do include the default enchantments.
     */
    private static Map<String, Object> row(String id, double chance, boolean enchanted, String tag, int day, int endDay, ArrmorBuild.Enchante[] enchantes) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", id);
        entry.put("chance", chance);
        entry.put("enchanted", enchanted);
        // A null tag is stored as an empty string and a null enchantment array gives an empty
        // list, so every row has all seven keys.
        entry.put("tag", tag == null ? "" : tag);
        entry.put("day", day);
        entry.put("end_day", endDay);
        List<Map<String, Object>> enchantList = new ArrayList<>();
        if (enchantes != null) {
            for (ArrmorBuild.Enchante source : enchantes) {
                Map<String, Object> value = new LinkedHashMap<>();
                value.put("id", source.id);
                value.put("chance", source.chance);
                // Each enchantment row stores id, chance, level and maxLevel taken from the default
                // row.
                value.put("level", source.level.level);
                value.put("maxLevel", source.level.maxLevel);
                enchantList.add(value);
            }
        }
        entry.put("enchantes_list", enchantList);
        return entry;
    }

    private static Map<String, Object> copyMap(Object value) {
        // Input that is not a map, null included, becomes an empty map; the map passed in is
        // copied, not edited.
        return value instanceof Map<?, ?> old ? new LinkedHashMap<>((Map<String, Object>) old) : new LinkedHashMap<>();
    }

    private WeaponToolPreset() {
    }
}
