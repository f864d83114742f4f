/*
 * Holds condition settings for light, height, sky access, weather, fluid, floor blocks, biomes,
 * ground, player view and distance, and spacing. It copies them to and from a flat map by
 * reflection. Each public field goes under the key "environment." plus its field name, so the
 * output of write can be fed back to read.
 */
package com.solsanor.client.config.data;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class EnvironmentConditions {
    public int min_block_light = 0;
    public int max_block_light = 7;
    public int min_sky_light = 0;
    public int max_sky_light = 15;
    public int min_height = -64;
    public int max_height = 320;
    public int vertical_search = 24;
    public String sky_access = "any";
    public String weather = "any";
    public String fluid = "dry";
    public String[] floor_blocks = new String[0];
    public String[] denied_floor_blocks = new String[0];
    public String[] biomes = new String[0];
    public String[] denied_biomes = new String[0];
    public boolean sturdy_ground = true;
    public boolean avoid_player_view = true;
    public int min_player_distance = 24;
    public int visible_distance = 48;
    public float min_spacing = 2.5F;

    /**
     * Only keys present with a non-null value change a field. A value of the wrong type, such as a
     * String for an int field, is skipped and the default stays. Numbers are narrowed, so 3.9 for
     * min_height becomes 3.
     */
    public void read(Map<String, Object> values) {
        for (Field field : EnvironmentConditions.class.getFields()) {
            Object value = values.get("environment." + field.getName());
            if (value == null) continue;
            try {
                if (field.getType() == int.class && value instanceof Number number) field.setInt(this, number.intValue());
                else if (field.getType() == float.class && value instanceof Number decimal) field.setFloat(this, decimal.floatValue());
                else if (field.getType() == boolean.class && value instanceof Boolean b) field.setBoolean(this, b);
                else if (field.getType() == String.class) field.set(this, value.toString());
                else if (field.getType() == String[].class && value instanceof List<?> list) {
                    // Null list entries are dropped and the rest converted to text, giving a new
                    // array.
                    field.set(this, list.stream().filter(Objects::nonNull).map(Object::toString).toArray(String[]::new));
                }
            } catch (IllegalAccessException impossible) {
                // getFields returns only public fields of this public class, so access cannot fail
                // here, and the checked exception is rethrown unchecked.
                throw new IllegalStateException(impossible);
            }
        }
    }

    public void write(Map<String, Object> values) {
        for (Field field : EnvironmentConditions.class.getFields()) {
            try {
                Object value = field.get(this);
                // Arrays are stored as lists so the entry has the List form that read expects.
                values.put("environment." + field.getName(), value instanceof String[] array ? Arrays.asList(array) : value);
            } catch (IllegalAccessException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
    }
}
