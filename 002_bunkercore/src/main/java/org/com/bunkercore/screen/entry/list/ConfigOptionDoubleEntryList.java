/*
 * Holds an ordered list of number entries for double values, creating each one in DOUBLE mode and
 * keeping a shared row height on all of them. add adapts the caller's Double getter and setter to
 * the entry, applies the current height, and appends the entry. setRowHeight also updates entries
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

public class ConfigOptionDoubleEntryList implements Iterable<NumberEntry> {

    private final List<NumberEntry> entries = new ArrayList<>();
    private int globalRowHeight = 24;   // 全局行高（像素）

    /**
     * 设置全局行距（所有通过此列表创建的 Entry 都会应用此高度）
     */
    public ConfigOptionDoubleEntryList setRowHeight(int height) {
        // Floors at 12, so setRowHeight(10) yields 12 for this list and for every entry in it.
        globalRowHeight = Math.max(12, height);
        for (NumberEntry e : entries) {
            e.setHeight(globalRowHeight);
        }
        return this;
    }

    public NumberEntry add(Component nameComponent, Supplier<Double> getter, Consumer<Double> setter,
                           double defaultVal, double minVal, double maxVal) {
        // The setter lambda converts the entry's value with doubleValue() before calling the
        // caller's setter; default, min and max are passed to the entry as given.
        NumberEntry entry = new NumberEntry(nameComponent,
                () -> getter.get(),
                v -> setter.accept(v.doubleValue()),
                NumberEntry.NumberType.DOUBLE,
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
