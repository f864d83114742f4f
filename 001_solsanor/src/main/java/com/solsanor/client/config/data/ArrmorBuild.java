/*
 * Holds the armour rows that decide what gear can be handed out, and builds the default
 * progression across seven material tiers. Rows are keyed by the item path without its namespace.
 * Each row carries its item id, slot, day window, chance and enchantment list. Enchante and
 * LevelRange describe one possible enchantment on a row and the range its level is rolled from.
 */
package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Armour rows with a day window, a per-slot weight (chance) and optional enchantments.
 */
public class ArrmorBuild {
    public int ArrmorSpawnMax = 3;
    /**
     * Static because ArmorProgressionPreset reads it through the class while ArmorHelper reads it
     * through ConfigData.arrmorData. It holds the live rows; ConfigData swaps in the defaults only
     * while the preset runs.
     */
    public static Map<String, ArrmorBuild.Arrmor> Arrmor = createProgressionArmors();

    /**
     * Four slots per tier; tiers step by ten days from day 10, when the equip stage starts, and the
     * netherite tier never ends.
     */
    public static Map<String, ArrmorBuild.Arrmor> createProgressionArmors() {
        // LinkedHashMap keeps insertion order: tier by tier, and within a tier from helmet to
        // boots, so iteration follows the progression.
        Map<String, ArrmorBuild.Arrmor> result = new LinkedHashMap<>();
        // Each tier is an id prefix, a first day and a last day, stored as strings and parsed
        // below. The last tier's end is Integer.MAX_VALUE, which keeps the netherite rows open
        // indefinitely.
        String[][] tiers = {
                {"minecraft:leather_", "10", "19"},
                {"solsanor:copper_", "20", "29"},
                {"minecraft:golden_", "30", "39"},
                {"minecraft:chainmail_", "40", "49"},
                {"minecraft:iron_", "50", "59"},
                {"minecraft:diamond_", "60", "69"},
                {"minecraft:netherite_", "70", String.valueOf(Integer.MAX_VALUE)}
        };
        String[] pieces = {"helmet", "chestplate", "leggings", "boots"};
        // slots runs parallel to pieces, so index i pairs helmet with HEAD, chestplate with CHEST,
        // and so on.
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (String[] tier : tiers) {
            for (int i = 0; i < pieces.length; i++) {
                String id = tier[0] + pieces[i];
                // The key drops the namespace, so "solsanor:copper_boots" is stored as
                // "copper_boots". Two ids with the same path in different namespaces would end up
                // under one key, and the later one would replace the earlier. Progression rows
                // have chance 1.0, are not enchanted, carry an empty enchantment array and have no
                // tag.
                result.put(id.substring(id.indexOf(':') + 1), new ArrmorBuild.Arrmor(id, 1.0, false, new Enchante[0], "",
                        slots[i], Integer.parseInt(tier[1]), Integer.parseInt(tier[2])));
            }
        }
        return result;
    }

    /**
     * One equipment row. slot decides where the item goes, and day through end_day is the window
     * in which it applies.
     */
    public static class Arrmor {
        public String id;
        public double chance;
        public boolean enchanted;
        public Enchante[] enchantes;
        public String tag;
        public EquipmentSlot slot;
        public int day;
        public int end_day;

        public Arrmor(String id, double chance, boolean enchanted, Enchante[] enchantes, String tag, EquipmentSlot slot, int day, int end_day) {
            this.id = id;
            this.chance = chance;
            this.enchanted = enchanted;
            this.enchantes = enchantes;
            this.tag = tag;
            this.slot = slot;
            this.day = day;
            this.end_day = end_day;
        }

        /** Default row, matching the armor_data_list row template. */
        public Arrmor() {
            // Unlike the progression rows, this default is enchanted, has chance 0.5, and is open
            // from day 0 to Integer.MAX_VALUE.
            this("minecraft:air", 0.5D, true, new Enchante[0], "", EquipmentSlot.CHEST, 0, Integer.MAX_VALUE);
        }
    }

    /**
     * One enchantment candidate, with its own chance and the range its level may take.
     */
    public static class Enchante {
        public String id;
        public double chance;
        public LevelRange level;

        public Enchante(String id, double chance, LevelRange level) {
            this.id = id;
            this.chance = chance;
            this.level = level;
        }
    }

    /** Lowest and highest level an enchantment may roll. */
    public static class LevelRange {
        public int level;
        public int maxLevel;

        public LevelRange(int level, int maxLevel) {
            this.level = level;
            this.maxLevel = maxLevel;
        }
    }
}
