/*
 * Describes a configurable structure as identity fields plus an ordered list of groups of entries.
 * getAllEntries flattens the groups in list order, and getDefaultValues turns that into a
 * key-to-default map that PackerTemplate copies into its values.
 */
package org.com.bunkercore.packer.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigStructure {
    private String id;
    private String modId;
    private String name;
    private String description;
    private List<StructureGroup> groups = new ArrayList<>();

    public ConfigStructure() {}

    public ConfigStructure(String id, String modId, String name, String description) {
        this.id = id;
        this.modId = modId;
        this.name = name;
        this.description = description;
    }

    /**
     * Appends without checking for duplicates and returns this so calls can chain.
     */
    public ConfigStructure addGroup(StructureGroup group) {
        this.groups.add(group);
        return this;
    }

    /**
     * Builds a new list on each call, group by group in insertion order. The entries in it are
     * shared with the groups.
     */
    public List<StructureEntry> getAllEntries() {
        List<StructureEntry> all = new ArrayList<>();
        for (StructureGroup group : groups) {
            all.addAll(group.getEntries());
        }
        return all;
    }

    /**
     * LinkedHashMap keeps entry order. If two groups hold the same key, the later default
     * overwrites the earlier value but keeps the first position.
     */
    public Map<String, Object> getDefaultValues() {
        Map<String, Object> defaults = new LinkedHashMap<>();
        for (StructureEntry entry : getAllEntries()) {
            defaults.put(entry.getKey(), entry.getDefaultValue());
        }
        return defaults;
    }

    // ── Getters / Setters ──

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getModId() { return modId; }
    public void setModId(String modId) { this.modId = modId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    /**
     * Returns the live list, so changes made through it change this structure.
     */
    public List<StructureGroup> getGroups() { return groups; }
    public void setGroups(List<StructureGroup> groups) { this.groups = groups; }
}
