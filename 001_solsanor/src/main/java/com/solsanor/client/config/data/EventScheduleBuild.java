/*
 * Keeps one weighted rule per event type, giving the day range and the duration range in ticks in
 * which that event can apply. It converts the rules to and from a flat map whose keys are the
 * lowercased type name, a dot and a field name. read starts from the constructor defaults and
 * overrides each value it finds, clamped to a range. toMap writes the same keys back in the fixed
 * TYPES order.
 */
package com.solsanor.client.config.data;

import com.solsanor.utils.type.ModeEventType;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class EventScheduleBuild {
    public static final String KEY = "event_schedule";
    /**
     * Fixes which types read and toMap handle, and the order in which toMap writes them.
     */
    public static final List<ModeEventType> TYPES = List.of(
            ModeEventType.TIME, ModeEventType.BLOOD, ModeEventType.ACID_RAIN, ModeEventType.EARTHQUAKE, ModeEventType.METEOR);

    public static final class Rule {
        public int weight;
        public int minDay;
        public int maxDay;
        public int minDuration;
        public int maxDuration;

        /**
         * maxDay starts at 1000000, the same upper bound read clamps to, so by default a rule has
         * no practical day limit.
         */
        Rule(int weight, int minDay, int minDuration, int maxDuration) {
            this.weight = weight;
            this.minDay = minDay;
            this.maxDay = 1000000;
            this.minDuration = minDuration;
            this.maxDuration = maxDuration;
        }

        /**
         * Both day bounds are inclusive, and a weight of 0, the lowest read allows, switches a
         * rule off for every day.
         */
        public boolean includes(long day) {
            return day >= minDay && day <= maxDay && weight > 0;
        }
    }

    public final Map<ModeEventType, Rule> rules = new EnumMap<>(ModeEventType.class);

    /**
     * Default weights add up to 107. ACID_RAIN is the only rule starting after day 0 and the only
     * one with an 18000 tick maximum.
     */
    public EventScheduleBuild() {
        rules.put(ModeEventType.TIME, new Rule(85, 0, 6000, 12000));
        rules.put(ModeEventType.BLOOD, new Rule(10, 0, 6000, 12000));
        rules.put(ModeEventType.ACID_RAIN, new Rule(5, 8, 6000, 18000));
        rules.put(ModeEventType.EARTHQUAKE, new Rule(2, 0, 6000, 12000));
        rules.put(ModeEventType.METEOR, new Rule(5, 0, 6000, 12000));
    }

    public static String prefix(ModeEventType type) {
        return type.name().toLowerCase(Locale.ROOT) + ".";
    }

    public static EventScheduleBuild read(Map<String, ?> values) {
        EventScheduleBuild result = new EventScheduleBuild();
        // A null map yields the defaults rather than failing.
        if (values == null) return result;
        for (ModeEventType type : TYPES) {
            Rule r = result.rules.get(type);
            String p = prefix(type);
            // Keys look like "blood.weight" or "acid_rain.min_day", and a missing or unparsable
            // value keeps the default.
            r.weight = number(values, p + "weight", r.weight, 0, 1000000);
            r.minDay = number(values, p + "min_day", r.minDay, 0, 1000000);
            r.maxDay = number(values, p + "max_day", r.maxDay, 0, 1000000);
            r.minDuration = number(values, p + "min_duration_ticks", r.minDuration, 20, 240000);
            // The lower bound here is the minDuration just read, so this line must stay after it:
            // a min of 30000 and a max of 10000 give a max of 30000.
            r.maxDuration = number(values, p + "max_duration_ticks", r.maxDuration, r.minDuration, 240000);
        }
        return result;
    }

    /**
     * A missing key becomes the text "null", which fails to parse and returns the fallback, and so
     * do NaN and infinities. Other values are clamped, then truncated, so "12.9" gives 12, and -5
     * with a minimum of 0 gives 0.
     */
    private static int number(Map<String, ?> values, String key, int fallback, int min, int max) {
        Object value = values.get(key);
        try {
            double d = value instanceof Number num ? num.doubleValue() : Double.parseDouble(String.valueOf(value));
            return Double.isFinite(d) ? (int) Math.max(min, Math.min(max, d)) : fallback;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Writes five entries per type, 25 in all, under the same keys read uses, so the map can be
     * passed back to read.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> result = new LinkedHashMap<>();
        for (ModeEventType type : TYPES) {
            Rule r = rules.get(type);
            String p = prefix(type);
            result.put(p + "weight", r.weight);
            result.put(p + "min_day", r.minDay);
            result.put(p + "max_day", r.maxDay);
            result.put(p + "min_duration_ticks", r.minDuration);
            result.put(p + "max_duration_ticks", r.maxDuration);
        }
        return result;
    }
}
