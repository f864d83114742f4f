/*
 * Sets up the default drop table: a single "zombie" group that covers minecraft:zombie from day 0
 * to 1000 with an empty item list. Items are added as ItemInfo rows inside a group.
 */
package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Drop groups keyed by name. Every group's items share its entity list and day window.
 */
public class DropsBuild {
    public Map<String, DropInfo> data = new LinkedHashMap<>();

    public DropsBuild() {
        data.put("zombie", new DropInfo(new String[]{"minecraft:zombie"}, 0, 1000, new ItemInfo[0]));
    }

    public static class DropInfo {
        /**
         * Every entity id the group applies to. One group can cover several entity types.
         */
        public String[] entitys;
        public int day;
        public int end;
        public ItemInfo[] items;

        public DropInfo(String[] entitys, int day, int end, ItemInfo[] items) {
            this.entitys = entitys;
            this.day = day;
            this.end = end;
            this.items = items;
        }
    }

    /** Defaults match the items_list row template. */
    public static class ItemInfo {
        /**
         * A new row starts as minecraft:air with weight 100, a count of 1 to 3, chance 0.25 and no
         * tag.
         */
        public String ItemId = "minecraft:air";
        public int weight = 100;
        public int min = 1;
        public int max = 3;
        public double chance = 0.25D;
        public String tag = "";
    }
}
