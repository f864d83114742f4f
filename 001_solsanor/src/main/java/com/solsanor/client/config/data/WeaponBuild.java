/*
 * Builds the default weapon table, a map from key to Weapon entries laid out like the tool
 * entries: id, chance, enchantment settings, tag and a day window. Swords run seven tiers in
 * ten-day steps with chance 1.0, the last one open-ended at Integer.MAX_VALUE. Bow, crossbow and
 * trident cover every day.
 */
package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeaponBuild {
    /**
     * Each WeaponBuild builds its own map, and the LinkedHashMap keeps it in put order.
     */
    public Map<String, WeaponBuild.Weapon> Weapon = createProgressionWeapons();

    private static Map<String, WeaponBuild.Weapon> createProgressionWeapons() {
        Map<String, WeaponBuild.Weapon> result = new LinkedHashMap<>();
        result.put("wooden_sword", new WeaponBuild.Weapon("minecraft:wooden_sword", 1.0, false, new ArrmorBuild.Enchante[0], "", 0, 9));
        // copper_sword sits at days 10–19, before golden at 20–29, matching the axe order in the
        // tool table.
        result.put("copper_sword", new WeaponBuild.Weapon("solsanor:copper_sword", 1.0, false, new ArrmorBuild.Enchante[0], "", 10, 19));
        result.put("golden_sword", new WeaponBuild.Weapon("minecraft:golden_sword", 1.0, false, new ArrmorBuild.Enchante[0], "", 20, 29));
        result.put("stone_sword", new WeaponBuild.Weapon("minecraft:stone_sword", 1.0, false, new ArrmorBuild.Enchante[0], "", 30, 39));
        result.put("iron_sword", new WeaponBuild.Weapon("minecraft:iron_sword", 1.0, false, new ArrmorBuild.Enchante[0], "", 40, 49));
        result.put("diamond_sword", new WeaponBuild.Weapon("minecraft:diamond_sword", 1.0, false, new ArrmorBuild.Enchante[0], "", 50, 59));
        result.put("netherite_sword", new WeaponBuild.Weapon("minecraft:netherite_sword", 1.0, false, new ArrmorBuild.Enchante[0], "", 60, Integer.MAX_VALUE));
        // The three ranged chances, 0.234 + 0.233 + 0.233, add up to 0.7.
        result.put("bow", new WeaponBuild.Weapon("minecraft:bow", 0.234, false, new ArrmorBuild.Enchante[0], "", 0, Integer.MAX_VALUE));
        result.put("crossbow", new WeaponBuild.Weapon("minecraft:crossbow", 0.233, false, new ArrmorBuild.Enchante[0], "", 0, Integer.MAX_VALUE));
        result.put("trident", new WeaponBuild.Weapon("minecraft:trident", 0.233, false, new ArrmorBuild.Enchante[0], "", 0, Integer.MAX_VALUE));
        return result;
    }

    public static class Weapon {
        public String id;
        public double chance;
        public boolean enchanted;
        public ArrmorBuild.Enchante[] enchantes;
        public String tag;
        public int day;
        public int end_day;
    
        /**
         * Keeps the passed enchante array by reference rather than copying it.
         */
        public Weapon(String id, double chance, boolean enchanted, ArrmorBuild.Enchante[] enchante, String tag, int day, int end_day) {
            this.id = id;
            this.chance = chance;
            this.enchanted = enchanted;
            this.enchantes = enchante;
            this.tag = tag;
            this.day = day;
            this.end_day = end_day;
         }
        /**
         * Defaults to chance 0.15, with day and end_day both 0 and an empty id and tag.
         */
        public Weapon() {
            this("", 0.150D, false, new ArrmorBuild.Enchante[0], "", 0, 0);
        }
    }
}
