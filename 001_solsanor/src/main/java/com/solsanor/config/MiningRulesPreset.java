/*
 * Strips the default obsidian mining ban from old configs once, in both the list form and the
 * legacy map form, then stamps VERSION so later loads skip it; every other rule is kept.
 */
package com.solsanor.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 升级老实例时移除默认规则中的黑曜石禁挖条目，不覆盖用户其他自定义行为。
 */
public final class MiningRulesPreset {
    public static final String VERSION_KEY = "zombie_mining_rules_version";
    public static final int VERSION = 1;

    @SuppressWarnings("unchecked")
    public static boolean applyIfNeeded(Map<String, Object> values) {
        Object oldVersion = values.get(VERSION_KEY);
        if (oldVersion instanceof Number number && number.intValue() >= VERSION) return false;

        Object modernRules = values.get("behavior_data_list");
        if (modernRules instanceof List<?> list) {
            List<Object> rules = new ArrayList<>(list);
            // A row is dropped only when its type, name and value all match, so edited variants
            // stay.
            rules.removeIf(raw -> raw instanceof Map<?, ?> map
                    && "banlist".equals(map.get("type"))
                    && "黑曜石".equals(map.get("name"))
                    && "minecraft:obsidian".equals(map.get("value")));
            values.put("behavior_data_list", rules);
        }

        Object legacyRules = values.get("behavior_group");
        if (legacyRules instanceof Map<?, ?> map) {
            Map<Object, Object> rules = new LinkedHashMap<>(map);
            // The two-argument remove deletes the key only while it still maps to
            // minecraft:obsidian.
            rules.remove("banlist.黑曜石", "minecraft:obsidian");
            values.put("behavior_group", rules);
        }
        // The version is stamped even when neither rule structure was present.
        values.put(VERSION_KEY, VERSION);
        return true;
    }

    private MiningRulesPreset() {
    }
}
