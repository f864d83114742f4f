/*
 * Holds an ordered list of number entries for float values, creating each one in FLOAT mode and
 * keeping a shared row height on all of them. add wraps the caller's Float getter and setter for
 * the entry, applies the current height, and appends the entry. setRowHeight also resizes entries
 * already added. saveAll and resetAll forward to every entry in order.
 */
package org.com.bunkercore.screen.entry.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

import org.com.bunkercore.screen.entry.NumberEntry;

public class ConfigOptionFloatEntryList implements Iterable<NumberEntry> {

    private final List<NumberEntry> entries = new ArrayList<>();
    private int globalRowHeight = 24;

    public ConfigOptionFloatEntryList setRowHeight(int height) {
        // Floors at 12, so any smaller request, for example 5, becomes 12 for the list and all its
        // entries.
        globalRowHeight = Math.max(12, height);
        for (NumberEntry e : entries) {
            e.setHeight(globalRowHeight);
        }
        return this;
    }

    public NumberEntry add(Component nameComponent, Supplier<Float> getter, Consumer<Float> setter,
                           float defaultVal, float minVal, float maxVal) {
        // The setter lambda converts the entry's value with floatValue() before handing it to the
        // caller's Float setter.
        NumberEntry entry = new NumberEntry(nameComponent,
                () -> getter.get(),
                v -> setter.accept(v.floatValue()),
                NumberEntry.NumberType.FLOAT,
                defaultVal, minVal, maxVal);
        entry.setHeight(globalRowHeight);
        entries.add(entry);
        return entry;
    }

    public void saveAll() {
        for (NumberEntry e : entries) e.save();
    }

    public void resetAll() {
        for (NumberEntry e : entries) e.reset();
    }

    public void clear() {
        entries.clear();
    }

    public List<NumberEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public int size() {
        return entries.size();
    }

    @Override
    public Iterator<NumberEntry> iterator() {
        return entries.iterator();
    }
}
