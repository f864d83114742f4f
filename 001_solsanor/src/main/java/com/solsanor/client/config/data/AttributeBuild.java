/*
 * Defines the shape of attribute formula rows. Each row also inherits the fields of
 * AttributeCalculation, and rows keep the order they were added in.
 */
package com.solsanor.client.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Attribute formulas keyed by row index. Each applies to one entity type from day start to day end,
 * both inclusive, and is capped at max.
 */
public class AttributeBuild {
    /**
     * Keys are strings even though they stand for row indexes, such as "0" and "1".
     */
    public Map<String, AttributeData> attributes = new LinkedHashMap<>();

    /** Defaults match the attributes_data_list row template. */
    public static class AttributeData extends AttributeCalculation {
        public String id = "";
        public String EntityID = "minecraft:zombie";
        /** Formula; base is the attribute's own base value and day the effective day. */
        public String value = "0.45";
        public int start = 1;
        public int end = 100;
        public float max = 1.0F;
    }
}
