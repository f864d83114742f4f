/*
 * Holds one editable set of config values bound to a structure and mod id, plus a defaults
 * snapshot used for resetting. Values are seeded from a ConfigStructure through applyDefaults,
 * which replaces them, or mergeDefaults, which only fills gaps. The copying methods pass through
 * deepCopy so nested maps and lists are not shared. The snapshot is filled lazily: the first
 * getDefaults call with no snapshot copies the current values, so edits made before that call
 * become the reset point.
 */
package org.com.bunkercore.packer.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PackerTemplate {
    private String id;
    private String name;
    private String description;
    private String author;
    private String structureId; // 绑定的配置结构ID
    private String modId; // 绑定的模组ID
    private boolean enabled;
    private long createdAt;
    private long modifiedAt;
    /**
     * LinkedHashMap keeps keys in the order they were first put.
     */
    private Map<String, Object> values = new LinkedHashMap<>();
    /** 默认值快照（用于「重置」）。 */
    private Map<String, Object> defaults = null;

    /**
     * Leaves the timestamps at 0 and every reference field null, unlike the three-argument
     * constructor.
     */
    public PackerTemplate() {}

    /** 编辑用副本：不共享 values/defaults 引用。 */
    public PackerTemplate copyForEditing() {
        // The constructor stamps the current time; the next lines overwrite both timestamps with
        // the source's values.
        PackerTemplate copy = new PackerTemplate(id, structureId, modId);
        copy.name = name;
        copy.description = description;
        copy.author = author;
        copy.enabled = enabled;
        copy.createdAt = createdAt;
        copy.modifiedAt = modifiedAt;
        // The cast holds because deepCopy turns any Map into a LinkedHashMap; a null values map
        // stays null.
        copy.values = (Map<String, Object>) deepCopy(values);
        // getDefaults may fill the source's own snapshot from its values first, so this call can
        // change the original.
        copy.defaults = (Map<String, Object>) deepCopy(getDefaults());
        return copy;
    }

    public PackerTemplate(String id, String structureId, String modId) {
        this.id = id;
        this.structureId = structureId;
        this.modId = modId;
        // Wall-clock milliseconds; modifiedAt starts equal to createdAt.
        this.createdAt = System.currentTimeMillis();
        this.modifiedAt = this.createdAt;
    }

    /** 用结构默认值初始化模板 values。 */
    public void applyDefaults(ConfigStructure structure) {
        // Clearing drops every existing key, including keys the structure does not define.
        values.clear();
        for (Map.Entry<String, Object> e : structure.getDefaultValues().entrySet()) {
            // Copied so later edits to the template cannot reach the entry's default object.
            values.put(e.getKey(), deepCopy(e.getValue()));
        }
    }

    /** 仅补齐缺失键。 */
    public void mergeDefaults(ConfigStructure structure) {
        for (Map.Entry<String, Object> e : structure.getDefaultValues().entrySet()) {
            // containsKey keeps a key that is present with a null value.
            if (!values.containsKey(e.getKey())) {
                values.put(e.getKey(), deepCopy(e.getValue()));
            }
        }
    }

    public Map<String, Object> getDefaults() {
        // An empty snapshot is treated the same as none.
        if (defaults == null || defaults.isEmpty()) {
            // 未记录 defaults 时，以当前 values 作为默认兜底
            defaults = (Map<String, Object>) deepCopy(values);
        }
        return defaults;
    }

    /**
     * Stores the reference without copying. Passing null or an empty map makes the next
     * getDefaults rebuild from values.
     */
    public void setDefaults(Map<String, Object> defaults) {
        this.defaults = defaults;
    }

    /**
     * Unlike getDefaults, this check does not trigger the lazy fill.
     */
    public boolean hasDefaultsSnapshot() {
        return defaults != null && !defaults.isEmpty();
    }

    /** 所有字段恢复为默认快照。 */
    public void resetToDefaults() {
        // Replaces the whole map, so keys absent from the snapshot are dropped.
        values = (Map<String, Object>) deepCopy(getDefaults());
    }

    public boolean resetFieldToDefault(String fieldKey) {
        Map<String, Object> d = getDefaults();
        // Returns false and leaves values untouched when the snapshot lacks the key.
        if (!d.containsKey(fieldKey)) {
            return false;
        }
        values.put(fieldKey, deepCopy(d.get(fieldKey)));
        return true;
    }

    /**
     * Recursively copies Maps into LinkedHashMaps and Lists into ArrayLists. Map keys become
     * strings through String.valueOf, so an Integer key 1 becomes "1" and a null key becomes
     * "null". Any other object, including arrays and sets, is returned as the same reference.
     */
    public static Object deepCopy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.put(String.valueOf(e.getKey()), deepCopy(e.getValue()));
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new java.util.ArrayList<>();
            for (Object item : (List<?>) value) {
                out.add(deepCopy(item));
            }
            return out;
        }
        return value;
    }

    // ── Getters / Setters ──

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getStructureId() { return structureId; }
    public void setStructureId(String structureId) { this.structureId = structureId; }
    public String getModId() { return modId; }
    public void setModId(String modId) { this.modId = modId; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public long getCreatedAt() { return createdAt; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
    public long getModifiedAt() { return modifiedAt; }
    public void setModifiedAt(long modifiedAt) { this.modifiedAt = modifiedAt; }
    /**
     * Returns the live map, so callers edit the template directly.
     */
    public Map<String, Object> getValues() { return values; }
    public void setValues(Map<String, Object> values) { this.values = values; }
}
