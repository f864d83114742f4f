/*
 * Named, ordered holder of StructureEntry objects; ConfigStructure concatenates each group's
 * entries in list order. addEntry appends and returns this for chaining.
 */
package org.com.bunkercore.packer.model;

import java.util.ArrayList;
import java.util.List;

public class StructureGroup {
    private String name;
    private List<StructureEntry> entries = new ArrayList<>();

    public StructureGroup() {}

    public StructureGroup(String name) {
        this.name = name;
    }

    public StructureGroup addEntry(StructureEntry entry) {
        this.entries.add(entry);
        return this;
    }

    // ── Getters / Setters ──

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * Returns the live list, so changes show up in ConfigStructure.getAllEntries.
     */
    public List<StructureEntry> getEntries() { return entries; }
    public void setEntries(List<StructureEntry> entries) { this.entries = entries; }
}
