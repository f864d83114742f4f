/*
 * Holds an ordered list of string entries that share one row height. add builds each entry
 * directly from the caller's getter and setter with no conversion, applies the current height, and
 * appends it. setRowHeight also resizes entries already added. saveAll and resetAll call each
 * entry in insertion order.
 */
package org.com.bunkercore.screen.entry.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

import org.com.bunkercore.screen.entry.StringEntry;

public class ConfigOptionLangEntryList implements Iterable<StringEntry> {

    private final List<StringEntry> entries = new ArrayList<>();
    private int globalRowHeight = 24;

    public ConfigOptionLangEntryList setRowHeight(int height) {
        // Floors at 12; for example, setRowHeight(6) stores 12 and applies it to every existing
        // entry.
        globalRowHeight = Math.max(12, height);
        for (StringEntry e : entries) {
            e.setHeight(globalRowHeight);
        }
        return this;
    }

    public StringEntry add(Component nameComponent, Supplier<String> getter, Consumer<String> setter) {
        // The entry gets the height current at creation; a later setRowHeight call updates it
        // again.
        StringEntry entry = new StringEntry(nameComponent, getter, setter);
        entry.setHeight(globalRowHeight);
        entries.add(entry);
        return entry;
    }

    public void saveAll() {
        for (StringEntry e : entries) e.save();
    }

    public void resetAll() {
        for (StringEntry e : entries) e.reset();
    }

    public void clear() {
        entries.clear();
    }

    public List<StringEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public int size() {
        return entries.size();
    }

    @Override
    public Iterator<StringEntry> iterator() {
        return entries.iterator();
    }
}
