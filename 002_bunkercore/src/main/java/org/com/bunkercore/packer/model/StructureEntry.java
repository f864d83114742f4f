/*
 * Describes one config field: key, a type tag from the TYPE_ constants, label, description,
 * default value and a free-form metadata map. Metadata is written by chaining putMeta, as
 * CityFormEditorSchema.decorate does. It is read back through typed getters that fall back to the
 * caller's default when the value is missing or of the wrong kind.
 */
package org.com.bunkercore.packer.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StructureEntry {
    // 类型常量
    public static final String TYPE_BOOLEAN = "boolean";
    public static final String TYPE_INT = "int";
    public static final String TYPE_DOUBLE = "double";
    public static final String TYPE_FLOAT = "float";
    public static final String TYPE_LONG = "long";
    public static final String TYPE_STRING = "string";
    public static final String TYPE_TEXT_ENUM = "text_enum";
    public static final String TYPE_COLOR = "color";
    public static final String TYPE_ITEM = "item";
    public static final String TYPE_ENTITY = "entity";
    public static final String TYPE_STRING_LIST = "string_list";
    public static final String TYPE_NUMBER_LIST = "number_list";
    public static final String TYPE_MAP = "map";
    public static final String TYPE_DIMENSION = "dimension";
    public static final String TYPE_ENUM = "enum";
    public static final String TYPE_ENTITY_ARMOR = "entity_armor";
    public static final String TYPE_ENTITY_ARMOR_EX = "entity_armor_ex";

    public static final String TYPE_ENTITY_ATTRIBUTE = "entity_attribute";
    public static final String TYPE_ENTITY_ATTRIBUTE_EX = "entity_attribute_ex";
    public static final String TYPE_PLAYER = "player";
    public static final String TYPE_TALENT_TREE = "talent_tree";
    public static final String TYPE_NODE_EDITOR = "node_editor"; // 节点编辑器
    public static final String TYPE_BUTTON = "button";           // UI触发按钮
    public static final String TYPE_COLLAPSIBLE_GROUP = "collapsible_group";
    public static final String TYPE_DYNAMIC_GROUP = "dynamic_group";

    private String key;
    /**
     * Plain string; nothing here checks it against the TYPE_ constants.
     */
    private String type;
    private String label;
    private String description;
    /**
     * Collected by ConfigStructure.getDefaultValues and deep-copied by PackerTemplate when seeding
     * values.
     */
    private Object defaultValue;
    /**
     * HashMap, so metadata has no iteration order and may hold null values.
     */
    private Map<String, Object> metadata = new HashMap<>();

    public StructureEntry() {}

    public StructureEntry(String key, String type, String label, Object defaultValue) {
        this.key = key;
        this.type = type;
        this.label = label;
        this.defaultValue = defaultValue;
    }

    /**
     * Replaces any earlier value under the same key and returns this for chaining.
     */
    public StructureEntry putMeta(String key, Object value) {
        this.metadata.put(key, value);
        return this;
    }

    /**
     * Returns null both for a missing key and for a stored null.
     */
    public Object getMeta(String key) {
        return metadata.get(key);
    }

    public double getMetaDouble(String key, double def) {
        Object v = metadata.get(key);
        // Any Number is accepted: a stored Integer 5 gives 5.0, while a String "5" gives def.
        return v instanceof Number ? ((Number) v).doubleValue() : def;
    }

    public int getMetaInt(String key, int def) {
        Object v = metadata.get(key);
        // intValue narrows, so a stored 3.9 gives 3 and a long outside int range wraps.
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    public String getMetaString(String key, String def) {
        Object v = metadata.get(key);
        // Any non-null value is turned into text, so a stored 2 gives "2"; only a missing or null
        // value yields def.
        return v != null ? v.toString() : def;
    }

    @SuppressWarnings("unchecked")
    public List<String> getMetaStringList(String key) {
        Object v = metadata.get(key);
        // The element type is not checked, so a list of numbers comes back as List<String> and
        // fails only when an element is read as a String. The stored list itself is returned, not
        // a copy.
        if (v instanceof List) return (List<String>) v;
        // A missing or non-list value gives an immutable empty list, never null.
        return Collections.emptyList();
    }

    // ── Getters / Setters ──

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public Object getDefaultValue() { return defaultValue; }
    public void setDefaultValue(Object defaultValue) { this.defaultValue = defaultValue; }
    /**
     * Returns the live map; edits through it bypass putMeta but have the same effect.
     */
    public Map<String, Object> getMetadata() { return metadata; }
    public void setMetadata(Map<String, Object> metadata) { this.metadata = metadata; }
}
