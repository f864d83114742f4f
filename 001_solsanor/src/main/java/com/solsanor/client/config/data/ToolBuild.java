/*
 * Builds the default tool table, mapping keys to Tool entries that each hold an item id, a chance,
 * enchantment settings, a tag and a day window from day to end_day. Axes and pickaxes each climb
 * seven tiers in ten-day steps, with the top tier open-ended at Integer.MAX_VALUE. The fishing rod
 * spans every day at chance 0.3.
 */
package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class ToolBuild {
    /**
     * Shares its name with the nested Tool class. Each ToolBuild gets a fresh map and fresh
     * entries from the factory.
     */
    public Map<String, ToolBuild.Tool> Tool = createProgressionTools();

    private static Map<String, ToolBuild.Tool> createProgressionTools() {
        // Put order is kept, so iteration yields the axes, then the pickaxes, then the rod.
        Map<String, ToolBuild.Tool> result = new LinkedHashMap<>();
        result.put("wooden_axe", new ToolBuild.Tool("minecraft:wooden_axe", 1.0, false, new ArrmorBuild.Enchante[0], "", 0, 9));
        result.put("copper_axe", new ToolBuild.Tool("solsanor:copper_axe", 1.0, false, new ArrmorBuild.Enchante[0], "", 10, 19));
        result.put("golden_axe", new ToolBuild.Tool("minecraft:golden_axe", 1.0, false, new ArrmorBuild.Enchante[0], "", 20, 29));
        result.put("stone_axe", new ToolBuild.Tool("minecraft:stone_axe", 1.0, false, new ArrmorBuild.Enchante[0], "", 30, 39));
        result.put("iron_axe", new ToolBuild.Tool("minecraft:iron_axe", 1.0, false, new ArrmorBuild.Enchante[0], "", 40, 49));
        result.put("diamond_axe", new ToolBuild.Tool("minecraft:diamond_axe", 1.0, false, new ArrmorBuild.Enchante[0], "", 50, 59));
        result.put("netherite_axe", new ToolBuild.Tool("minecraft:netherite_axe", 1.0, false, new ArrmorBuild.Enchante[0], "", 60, Integer.MAX_VALUE));
        result.put("wooden_pickaxe", new ToolBuild.Tool("minecraft:wooden_pickaxe", 1.0, false, new ArrmorBuild.Enchante[0], "", 0, 9));
        // Pickaxes put golden before copper, the reverse of the axes. So day 25 lies in the
        // golden_axe window but in the copper_pickaxe one.
        result.put("golden_pickaxe", new ToolBuild.Tool("minecraft:golden_pickaxe", 1.0, false, new ArrmorBuild.Enchante[0], "", 10, 19));
        result.put("copper_pickaxe", new ToolBuild.Tool("solsanor:copper_pickaxe", 1.0, false, new ArrmorBuild.Enchante[0], "", 20, 29));
        result.put("stone_pickaxe", new ToolBuild.Tool("minecraft:stone_pickaxe", 1.0, false, new ArrmorBuild.Enchante[0], "", 30, 39));
        result.put("iron_pickaxe", new ToolBuild.Tool("minecraft:iron_pickaxe", 1.0, false, new ArrmorBuild.Enchante[0], "", 40, 49));
        result.put("diamond_pickaxe", new ToolBuild.Tool("minecraft:diamond_pickaxe", 1.0, false, new ArrmorBuild.Enchante[0], "", 50, 59));
        result.put("netherite_pickaxe", new ToolBuild.Tool("minecraft:netherite_pickaxe", 1.0, false, new ArrmorBuild.Enchante[0], "", 60, Integer.MAX_VALUE));
        result.put("fishing_rod", new ToolBuild.Tool("minecraft:fishing_rod", 0.3, false, new ArrmorBuild.Enchante[0], "", 0, Integer.MAX_VALUE));
        return result;
    }

    public static class Tool {
        public String id;
        public double chance;
        public boolean enchanted;
        public ArrmorBuild.Enchante[] enchantes;
        public String tag;
        public int day;
        public int end_day;
    
        /**
         * Keeps the enchante array by reference. Each default entry passes its own empty array.
         */
        public Tool(String id, double chance, boolean enchanted, ArrmorBuild.Enchante[] enchante, String tag, int day, int end_day) {
            this.id = id;
            this.chance = chance;
            this.enchanted = enchanted;
            this.enchantes = enchante;
            this.tag = tag;
            this.day = day;
            this.end_day = end_day;
         }
        /**
         * Gives chance 0.15, an empty id and tag, and a day window of 0 to 0.
         */
        public Tool() {
            this("", 0.150D, false, new ArrmorBuild.Enchante[0], "", 0, 0);
        }
    }
}
