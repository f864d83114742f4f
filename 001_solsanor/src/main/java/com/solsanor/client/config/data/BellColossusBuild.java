/*
 * Parses the bell boss settings from a loosely typed config map into a snapshot and writes them
 * back out. Each numeric key goes through number, which falls back to the default on missing or
 * unparsable input and clamps finite values into a range. The maximum spawn distance is kept no
 * smaller than the minimum. The dimension list is filtered to parseable, distinct strings.
 */
package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * 大钟Boss构建配置快照。
 */
public final class BellColossusBuild {
    public boolean enabled = true;
    public int spawnDay = 25;
    public double health = 1024.0D;
    public double armor = 18.0D;
    public double armorToughness = 8.0D;
    public int scanIntervalTicks = 100;
    public int minimumSpawnDistance = 24;
    public int maximumSpawnDistance = 48;
    public List<String> dimensions = List.of();

    public static BellColossusBuild read(Map<String, Object> source) {
        BellColossusBuild value = new BellColossusBuild();
        // A null map yields all defaults.
        if (source == null) return value;
        if (source.get("enabled") instanceof Boolean enabled) value.enabled = enabled;
        // The int cast truncates, so "12.7" becomes 12; -5 clamps to 0.
        value.spawnDay = (int) number(source, "spawnDay", value.spawnDay, 0.0D, 1_000_000.0D);
        value.health = number(source, "health", value.health, 1.0D, 1_000_000.0D);
        value.armor = number(source, "armor", value.armor, 0.0D, 1_000.0D);
        value.armorToughness = number(source, "armorToughness", value.armorToughness, 0.0D, 1_000.0D);
        value.scanIntervalTicks = (int) number(source, "scanIntervalTicks", value.scanIntervalTicks, 20.0D, 24_000.0D);
        value.minimumSpawnDistance = (int) number(source, "minimumSpawnDistance", value.minimumSpawnDistance, 8.0D, 96.0D);
        // The minimum is read first so it can raise the maximum: min 60 and max 40 give 60.
        value.maximumSpawnDistance = Math.max(value.minimumSpawnDistance,
                (int) number(source, "maximumSpawnDistance", value.maximumSpawnDistance, 8.0D, 128.0D));
        if (source.get("dimensions") instanceof List<?> raw) {
            // Non-strings and strings m_135820_ cannot parse are dropped, and duplicates keep
            // their first position.
            value.dimensions = raw.stream().filter(String.class::isInstance).map(String.class::cast)
                    .filter(location -> ResourceLocation.m_135820_(location) != null).distinct().toList();
        }
        return value;
    }

    private static double number(Map<String, Object> source, String key, double fallback, double minimum, double maximum) {
        Object raw = source.get(key);
        double value;
        try {
            // A missing key becomes "null", which fails to parse and returns the fallback.
            value = raw instanceof Number number ? number.doubleValue() : Double.parseDouble(String.valueOf(raw));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
        // Infinity and NaN parse without error but return the fallback instead of being clamped.
        return Double.isFinite(value) ? Math.max(minimum, Math.min(maximum, value)) : fallback;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> result = new LinkedHashMap<>();
        // Written for the saved map only; read never consults it.
        result.put("bellColossusSettingsVersion", 1);
        result.put("enabled", enabled);
        result.put("spawnDay", spawnDay);
        result.put("health", health);
        result.put("armor", armor);
        result.put("armorToughness", armorToughness);
        result.put("scanIntervalTicks", scanIntervalTicks);
        result.put("minimumSpawnDistance", minimumSpawnDistance);
        result.put("maximumSpawnDistance", maximumSpawnDistance);
        result.put("dimensions", dimensions);
        return result;
    }
}
