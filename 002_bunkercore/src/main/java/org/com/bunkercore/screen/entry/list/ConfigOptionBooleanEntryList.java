/*
 * Keeps an ordered list of boolean option entries together with shared layout values (row height,
 * widget width, scale), and pushes those values onto every entry both when a setter changes them
 * and when an entry is added. The factory add methods build the entry, apply the current layout
 * through applyGlobalLayout, and store it, so layout can be set before or after entries are
 * created. saveAll and resetAll forward to each entry in insertion order. clear empties the list
 * but keeps the layout values for later additions.
 */
package org.com.bunkercore.screen.entry.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

import org.com.bunkercore.screen.entry.BooleanEntry;

/**
 * 布尔类型 ConfigOption 的列表管理器。
 * <p>
 * 支持全局行距、宽度和缩放设置，自动应用到所有 Entry。
 * 提供工厂方法创建布尔选项。
 */
public class ConfigOptionBooleanEntryList implements Iterable<BooleanEntry> {

    private final List<BooleanEntry> entries = new ArrayList<>();
    /**
     * Floor of 12 is enforced by both setRowHeight and configureLayout; for example,
     * setRowHeight(8) stores and applies 12.
     */
    private int globalRowHeight = 24;
    /**
     * Stored and forwarded unchanged, with no range check, unlike height and scale.
     */
    private int globalWidgetWidth = -1;
    private float globalScale = 1.0f;

    public ConfigOptionBooleanEntryList setRowHeight(int height) {
        globalRowHeight = Math.max(12, height);
        for (BooleanEntry e : entries) {
            e.setHeight(globalRowHeight);
        }
        return this;
    }

    public ConfigOptionBooleanEntryList setWidgetWidth(int pixels) {
        globalWidgetWidth = pixels;
        for (BooleanEntry e : entries) {
            e.setCustomWidgetWidth(globalWidgetWidth);
        }
        return this;
    }

    public ConfigOptionBooleanEntryList setScale(float scale) {
        // Clamped to the range 0.2 to 3.0: setScale(5) gives 3.0 and setScale(0.1) gives 0.2.
        globalScale = Math.max(0.2f, Math.min(scale, 3.0f));
        for (BooleanEntry e : entries) {
            e.setScale(globalScale);
        }
        return this;
    }

    /**
     * Sets all three values with the same clamps as the single setters, then applies them to each
     * entry in one pass rather than three.
     */
    public ConfigOptionBooleanEntryList configureLayout(int height, int width, float scale) {
        globalRowHeight = Math.max(12, height);
        globalWidgetWidth = width;
        globalScale = Math.max(0.2f, Math.min(scale, 3.0f));
        for (BooleanEntry e : entries) {
            applyGlobalLayout(e);
        }
        return this;
    }

    /**
     * Returns its argument so that add can apply the layout and store the entry in one expression;
     * a null entry is returned untouched.
     */
    private BooleanEntry applyGlobalLayout(BooleanEntry entry) {
        if (entry == null) return entry;
        entry.setHeight(globalRowHeight);
        entry.setCustomWidgetWidth(globalWidgetWidth);
        entry.setScale(globalScale);
        return entry;
    }

    /**
     * 创建布尔选项，使用默认样式。
     *
     * @param nameComponent 选项名称
     * @param getter        读取当前值的函数
     * @param setter        保存新值的函数
     * @return 创建的 BooleanEntry
     */
    public BooleanEntry add(Component nameComponent, Supplier<Boolean> getter, Consumer<Boolean> setter) {
        BooleanEntry entry = new BooleanEntry(nameComponent, getter, setter);
        entries.add(applyGlobalLayout(entry));
        return entry;
    }

    /**
     * 创建布尔选项，指定显示风格。
     *
     * @param nameComponent 选项名称
     * @param getter        读取当前值的函数
     * @param setter        保存新值的函数
     * @param style         显示风格
     * @return 创建的 BooleanEntry
     */
    public BooleanEntry add(Component nameComponent, Supplier<Boolean> getter, Consumer<Boolean> setter, BooleanEntry.DisplayStyle style) {
        BooleanEntry entry = new BooleanEntry(nameComponent, getter, setter, style);
        entries.add(applyGlobalLayout(entry));
        return entry;
    }

    /**
     * 添加已创建的 BooleanEntry。
     */
    public void add(BooleanEntry entry) {
        // Null entries and entries already present (by equals) are ignored, so adding the same
        // entry twice neither duplicates it nor reapplies the layout.
        if (entry != null && !entries.contains(entry)) {
            entries.add(applyGlobalLayout(entry));
        }
    }

    public void saveAll() {
        for (BooleanEntry e : entries) {
            e.save();
        }
    }

    public void resetAll() {
        for (BooleanEntry e : entries) {
            e.reset();
        }
    }

    public void clear() {
        entries.clear();
    }

    /**
     * Read-only view backed by the live list, so later adds or a clear show through it.
     */
    public List<BooleanEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public int size() {
        return entries.size();
    }

    public int getGlobalRowHeight() {
        return globalRowHeight;
    }

    public int getGlobalWidgetWidth() {
        return globalWidgetWidth;
    }

    public float getGlobalScale() {
        return globalScale;
    }

    @Override
    public Iterator<BooleanEntry> iterator() {
        return entries.iterator();
    }
}
