/*
 * Holds the invasion defaults: a single "zombie_horde" event with one default EntitySetting. It
 * also defines the nested row types for spawned entities and their effects, armour and attributes.
 * Every min/max pair uses the small range type. Its no-argument constructor leaves both ends at 0,
 * while the two-argument form sets them.
 */
package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Invasion events keyed by name, drawn by weight once the cooldown max_time has passed.
 */
public class InvasionBuild {
    /** Cooldown between invasions in server ticks. */
    public long max_time = 24000L;
    public Map<String, InvasionSettings> invasionSettings = new LinkedHashMap<>();

    public InvasionBuild() {
        InvasionSettings horde = new InvasionSettings();
        horde.key = "zombie_horde";
        horde.entitySetting = new EntitySetting[]{new EntitySetting()};
        // key is set before the settings are stored, so the map key and the key field agree for
        // this default.
        invasionSettings.put(horde.key, horde);
    }

    /**
     * A pair of int bounds. The empty constructor leaves min and max at 0.
     */
    public static class range {
        public int min;
        public int max;

        public range() {
        }

        public range(int min, int max) {
            this.min = min;
            this.max = max;
        }
    }

    public static class InvasionSettings {
        /** The map key; set when the settings are read. */
        public String key = "";
        public int weight = 10;
        public float probability = 0.5F;
        /** Number of waves. */
        public range InvasionCount = new range(1, 3);
        /** Time within the 24000-tick cycle at which the invasion may start. */
        public range time_range = new range(13000, 22000);
        /**
         * Dimension ids where the invasion may run. By default this is only the overworld.
         */
        public String[] dim = new String[]{"minecraft:overworld"};
        public int maxEntity = 50;
        public int pos_max = 3;
        /** Spawn distance from the player. */
        public range pos_range = new range(24, 48);
        /**
         * By default the invasion is active from day 10 through day 1000.
         */
        public int day_ = 10;
        public int end_day = 1000;
        public int spawn_interval = 20;
        public int wave_interval = 600;
        public EnvironmentConditions environment = new EnvironmentConditions();
        /**
         * Empty by default. The InvasionBuild constructor gives the horde its single entry.
         */
        public EntitySetting[] entitySetting = new EntitySetting[0];
    }

    /** Defaults match the entitySetting_list row template. */
    public static class EntitySetting {
        /**
         * A new row is minecraft:zombie with a count range of 1 to 3, probability 1 and no
         * effects, armour or attributes.
         */
        public String id = "minecraft:zombie";
        public range max_count = new range(1, 3);
        public String tag = "";
        public float probability = 1.0F;
        public EffectSetting[] effectSetting = new EffectSetting[0];
        public ArrmorSetting[] arrmorSetting = new ArrmorSetting[0];
        public AttributeSetting[] attributeSetting = new AttributeSetting[0];
    }

    public static class EffectSetting {
        public String ef_id = "";
        /**
         * Both the level and the duration are ranges, so each covers a span: level 1 to 3, and 200
         * to 600 ticks.
         */
        public range level = new range(1, 3);
        /** Duration in ticks. */
        public range leftTime = new range(200, 600);
        public boolean show_ef = true;
        public float probability = 1.0F;
    }

    public static class ArrmorSetting {
        public String arrmor_id = "minecraft:air";
        /** Lower-case slot name: head, chest, legs, feet, mainhand or offhand. */
        public String slot = "chest";
        public String tag = "";
        public int durability = 100;
        public boolean on_drop = false;
        public float probability = 1.0F;
    }

    /** evl is a formula or, with use_graph, replaced by the calculation graph. */
    public static class AttributeSetting extends AttributeCalculation {
        public String id = "";
        public String evl = "30";
    }
}
