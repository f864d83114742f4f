/*
 * Seeds the default broadcast messages. There is one row for each time point and one for each
 * event. Each row holds a message translation key, and each event row also holds a title key. put
 * gives every row the day window 0 to 1000, an empty pre array and weight 1, so only the key, the
 * time point, the event mode and the two keys differ between rows.
 */
package com.solsanor.client.config.data;

import com.solsanor.utils.type.LevelTimeType;
import com.solsanor.utils.type.ModeEventType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Broadcast messages keyed by name. A message is sent at its time point while the effective day is
 * inside day..endDay and, unless eventMode is NONE, only during that event.
 */
public class LanguageBuild {
    public Map<String, LanguageMsgData> data = new LinkedHashMap<>();

    public LanguageBuild() {
        // Bound to the ordinary day's mode, so the extra DAY update at a blood dawn adds no second day message.
        put("day", LevelTimeType.DAY, ModeEventType.TIME, "solsanor.msg.day", "");
        put("night", LevelTimeType.NIGHT, ModeEventType.NONE, "solsanor.msg.night", "");
        put("warn", LevelTimeType.WARN, ModeEventType.NONE, "solsanor.msg.warn", "");
        // Each event row pairs the EVENT time point with its own event mode, so the four events
        // each have a separate message and title.
        put("blood", LevelTimeType.EVENT, ModeEventType.BLOOD, "solsanor.msg.blood", "solsanor.title.blood");
        put("acid_rain", LevelTimeType.EVENT, ModeEventType.ACID_RAIN, "solsanor.msg.acid_rain", "solsanor.title.acid_rain");
        put("earthquake", LevelTimeType.EVENT, ModeEventType.EARTHQUAKE, "solsanor.msg.earthquake", "solsanor.title.earthquake");
        put("meteor", LevelTimeType.EVENT, ModeEventType.METEOR, "solsanor.msg.meteor", "solsanor.title.meteor");
    }

    private void put(String key, LevelTimeType time, ModeEventType mode, String msg, String title) {
        // A repeated key would replace its row while keeping the key's first position in the
        // LinkedHashMap.
        data.put(key, new LanguageMsgData(0, 1000, msg, title, mode, time, new String[0], 1));
    }

    public static class LanguageMsgData {
        public int day;
        public int endDay;
        public String msg;
        public String title;
        public ModeEventType eventMode;
        public LevelTimeType time;
        public String[] pre;
        public int weight;

        /**
         * The arguments come in the order day, endDay, msg, title, eventMode, time, pre, weight.
         * put passes mode before time. Because the two parameters have different enum types,
         * swapping them would not compile.
         */
        public LanguageMsgData(int day, int endDay, String msg, String title, ModeEventType eventMode, LevelTimeType time, String[] pre, int weight) {
            this.day = day;
            this.endDay = endDay;
            this.msg = msg;
            this.title = title;
            this.eventMode = eventMode;
            this.time = time;
            this.pre = pre;
            this.weight = weight;
        }
    }
}
