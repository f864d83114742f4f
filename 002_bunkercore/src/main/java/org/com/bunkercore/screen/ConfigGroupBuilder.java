/*
 * Collects the ordered entries of one named configuration group through chained calls, where each
 * add method wraps a caller's getter and setter pair in an entry object, appends it to the entries
 * list and returns the same builder. The numeric methods adapt typed getters and setters to the
 * shared NumberEntry by handing out the boxed value as a Number and narrowing written values with
 * intValue, doubleValue, floatValue or longValue. Optional onChange callbacks and configurer
 * callbacks are applied to the new entry before it is appended. setStyle touches only entries
 * already added, so it must come after the adds it should cover. endGroup returns the parent
 * builder to continue its chain.
 */
package org.com.bunkercore.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

import org.com.bunkercore.screen.entry.BooleanEntry;
import org.com.bunkercore.screen.entry.CollapsibleGroupEntry;
import org.com.bunkercore.screen.entry.ColorEntry;
import org.com.bunkercore.screen.entry.ConfigEntry;
import org.com.bunkercore.screen.entry.DynamicListEntry;
import org.com.bunkercore.screen.entry.EntityEntry;
import org.com.bunkercore.screen.entry.EnumEntry;
import org.com.bunkercore.screen.entry.ItemSelectEntry;
import org.com.bunkercore.screen.entry.MapEditorEntry;
import org.com.bunkercore.screen.entry.NumberEntry;
import org.com.bunkercore.screen.entry.StringEntry;
import org.com.bunkercore.screen.style.ComponentStyle;

public class ConfigGroupBuilder {
    private final Component groupName;
    /**
     * Holds entries in the order the add calls were made; getEntries hands out this same list
     * rather than a copy, so changes made through it show up here.
     */
    private final List<ConfigEntry> entries = new ArrayList<>();
    /**
     * Only read by endGroup, which returns it so a fluent chain can leave this group and go on
     * with the parent.
     */
    private final BunkerConfigBuilder parentBuilder;

    public ConfigGroupBuilder(Component groupName, BunkerConfigBuilder parentBuilder) {
        this.groupName = groupName;
        this.parentBuilder = parentBuilder;
    }

    // ========== 基础条目 ==========

    public ConfigGroupBuilder addBoolean(Component label, Supplier<Boolean> getter, Consumer<Boolean> setter) {
        // Defaults to the MODERN_SWITCH display style and no change callback by delegating to the
        // five-argument overload.
        return addBoolean(label, getter, setter, BooleanEntry.DisplayStyle.MODERN_SWITCH, null);
    }

    public ConfigGroupBuilder addBoolean(Component label, Supplier<Boolean> getter, Consumer<Boolean> setter,
                                          BooleanEntry.DisplayStyle style) {
        return addBoolean(label, getter, setter, style, null);
    }

    public ConfigGroupBuilder addBoolean(Component label, Supplier<Boolean> getter, Consumer<Boolean> setter,
                                          BooleanEntry.DisplayStyle style, Consumer<Boolean> onChange) {
        BooleanEntry entry = new BooleanEntry(label, getter, setter, style);
        // A null onChange skips setOnChange, so the entry keeps whatever callback state its
        // constructor gave it.
        if (onChange != null) {
            entry.setOnChange(onChange);
        }
        entries.add(entry);
        return this;
    }

    public ConfigGroupBuilder addInt(Component label, Supplier<Integer> getter, Consumer<Integer> setter,
                                       int min, int max, int step) {
        // The Integer getter is adapted to a Number supplier, and writes narrow through intValue,
        // so if the entry passes a fractional Number such as 3.7 the setter receives 3, since
        // intValue truncates toward zero.
        NumberEntry entry = new NumberEntry(label,
                () -> getter.get(),
                v -> setter.accept(v.intValue()),
                NumberEntry.NumberType.INT,
                min, max, step);
        entries.add(entry);
        return this;
    }

    public ConfigGroupBuilder addInt(Component label, Supplier<Integer> getter, Consumer<Integer> setter,
                                       int min, int max) {
        // Uses a step of 1, so addInt(label, g, s, 0, 10) behaves like addInt(label, g, s, 0, 10,
        // 1).
        return addInt(label, getter, setter, min, max, 1);
    }

    public ConfigGroupBuilder addDouble(Component label, Supplier<Double> getter, Consumer<Double> setter,
                                          double min, double max, double step) {
        // Same adaptation as addInt but with the DOUBLE type, so written values go through
        // doubleValue with no truncation.
        NumberEntry entry = new NumberEntry(label,
                () -> getter.get(),
                v -> setter.accept(v.doubleValue()),
                NumberEntry.NumberType.DOUBLE,
                min, max, step);
        entries.add(entry);
        return this;
    }

    public ConfigGroupBuilder addDouble(Component label, Supplier<Double> getter, Consumer<Double> setter,
                                          double min, double max) {
        // Defaults the step to 0.1; a range of 0 to 1 therefore has eleven values, 0.0 through
        // 1.0.
        return addDouble(label, getter, setter, min, max, 0.1);
    }

    // ========== float/long ==========

    public ConfigGroupBuilder addFloat(Component label, Supplier<Float> getter, Consumer<Float> setter,
                                        float min, float max, float step) {
        // Writes go through floatValue, so a double from the entry is rounded to the nearest float
        // before the setter sees it.
        NumberEntry entry = new NumberEntry(label,
                () -> getter.get(),
                v -> setter.accept(v.floatValue()),
                NumberEntry.NumberType.FLOAT,
                min, max, step);
        entries.add(entry);
        return this;
    }

    public ConfigGroupBuilder addLong(Component label, Supplier<Long> getter, Consumer<Long> setter,
                                       long min, long max, long step) {
        // Writes go through longValue; a fractional Number would be truncated toward zero, as with
        // addInt.
        NumberEntry entry = new NumberEntry(label,
                () -> getter.get(),
                v -> setter.accept(v.longValue()),
                NumberEntry.NumberType.LONG,
                min, max, step);
        entries.add(entry);
        return this;
    }

    // ========== 数字范围 ==========

    public ConfigGroupBuilder addIntRange(Component label,
                                            Supplier<Integer> lowerGetter, Consumer<Integer> lowerSetter,
                                            Supplier<Integer> upperGetter, Consumer<Integer> upperSetter,
                                            int min, int max, int step, Consumer<Number[]> onRangeChange) {
        // Uses the NumberEntry constructor that takes two getter and setter pairs, one pair for
        // the lower bound and one for the upper bound, each narrowed with intValue on write.
        NumberEntry entry = new NumberEntry(label,
                () -> lowerGetter.get(),
                v -> lowerSetter.accept(v.intValue()),
                () -> upperGetter.get(),
                v -> upperSetter.accept(v.intValue()),
                NumberEntry.NumberType.INT,
                min, max, step);
        // onRangeChange takes a Number array rather than a single value; when it is null the entry
        // is added with no range callback.
        if (onRangeChange != null) {
            entry.setOnChange(onRangeChange);
        }
        entries.add(entry);
        return this;
    }

    public ConfigGroupBuilder addIntRange(Component label,
                                            Supplier<Integer> lowerGetter, Consumer<Integer> lowerSetter,
                                            Supplier<Integer> upperGetter, Consumer<Integer> upperSetter,
                                            int min, int max) {
        // Defaults the step to 1 and passes no range callback.
        return addIntRange(label, lowerGetter, lowerSetter, upperGetter, upperSetter, min, max, 1, null);
    }

    public ConfigGroupBuilder addDoubleRange(Component label,
                                               Supplier<Double> lowerGetter, Consumer<Double> lowerSetter,
                                               Supplier<Double> upperGetter, Consumer<Double> upperSetter,
                                               double min, double max, double step, Consumer<Number[]> onRangeChange) {
        // Double version of addIntRange; both bounds are written through doubleValue.
        NumberEntry entry = new NumberEntry(label,
                () -> lowerGetter.get(),
                v -> lowerSetter.accept(v.doubleValue()),
                () -> upperGetter.get(),
                v -> upperSetter.accept(v.doubleValue()),
                NumberEntry.NumberType.DOUBLE,
                min, max, step);
        if (onRangeChange != null) {
            entry.setOnChange(onRangeChange);
        }
        entries.add(entry);
        return this;
    }

    public ConfigGroupBuilder addDoubleRange(Component label,
                                               Supplier<Double> lowerGetter, Consumer<Double> lowerSetter,
                                               Supplier<Double> upperGetter, Consumer<Double> upperSetter,
                                               double min, double max) {
        // Defaults the step to 0.1 and passes no range callback, matching the addDouble default.
        return addDoubleRange(label, lowerGetter, lowerSetter, upperGetter, upperSetter, min, max, 0.1, null);
    }

    public ConfigGroupBuilder addString(Component label, Supplier<String> getter, Consumer<String> setter) {
        StringEntry entry = new StringEntry(label, getter, setter);
        entries.add(entry);
        return this;
    }

    // ========== 选择类 ==========

    public <T extends Enum<T>> ConfigGroupBuilder addEnum(Component label, Supplier<T> getter,
                                                            Consumer<T> setter, Class<T> enumClass) {
        // enumClass is passed so the entry has the enum type at runtime along with the getter and
        // setter.
        EnumEntry entry = new EnumEntry<>(label, getter, setter, enumClass);
        entries.add(entry);
        return this;
    }

    public <T extends Enum<T>> ConfigGroupBuilder addEnum(Component label, Supplier<T> getter,
                                                            Consumer<T> setter, Class<T> enumClass,
                                                            Function<T, String> namer) {
        // namer turns each constant into the String the entry works with, in place of the form the
        // shorter overload leaves to EnumEntry.
        EnumEntry entry = new EnumEntry<>(label, getter, setter, enumClass, namer);
        entries.add(entry);
        return this;
    }

    public ConfigGroupBuilder addItemSelect(Component label, Supplier<Item> getter, Consumer<Item> setter) {
        // The entry is created through the ItemSelectEntry.ofItem factory rather than a
        // constructor.
        ItemSelectEntry entry = ItemSelectEntry.ofItem(label, getter, setter);
        entries.add(entry);
        return this;
    }

    /**
     * 添加物品选择器，可以配置选项
     */
    public ConfigGroupBuilder addItemSelect(Component label, Supplier<Item> getter, Consumer<Item> setter,
                                             Consumer<ItemSelectEntry> configurer) {
        // configurer receives the same instance that is then stored, so options it sets on the
        // entry stay with it; a null configurer adds the entry unchanged.
        ItemSelectEntry entry = ItemSelectEntry.ofItem(label, getter, setter);
        if (configurer != null) {
            configurer.accept(entry);
        }
        entries.add(entry);
        return this;
    }

    public ConfigGroupBuilder addEntitySelect(Component label, Supplier<EntityType<?>> getter,
                                                Consumer<EntityType<?>> setter) {
        // Takes a wildcard EntityType getter and setter, so any entity type can be read and
        // written.
        EntityEntry entry = new EntityEntry(label, getter, setter);
        entries.add(entry);
        return this;
    }

    // ========== 列表类 ==========

    public ConfigGroupBuilder addStringList(Component label, Supplier<List<?>> getter, Consumer<List<?>> setter) {
        // The element type is fixed to STRING; addNumberList fixes NUMBER, and addDynamicList
        // takes the type from the caller.
        DynamicListEntry entry = new DynamicListEntry(label, getter, setter, DynamicListEntry.ItemType.STRING);
        entries.add(entry);
        return this;
    }

    public ConfigGroupBuilder addNumberList(Component label, Supplier<List<?>> getter, Consumer<List<?>> setter) {
        DynamicListEntry entry = new DynamicListEntry(label, getter, setter, DynamicListEntry.ItemType.NUMBER);
        entries.add(entry);
        return this;
    }

    /**
     * 添加动态列表（可指定元素类型）
     */
    public ConfigGroupBuilder addDynamicList(Component label, Supplier<List<?>> getter, Consumer<List<?>> setter,
                                              DynamicListEntry.ItemType type) {
        DynamicListEntry entry = new DynamicListEntry(label, getter, setter, type);
        entries.add(entry);
        return this;
    }

    // ========== 映射/字典编辑器 ==========

    public ConfigGroupBuilder addMapEditor(Component label,
                                             Supplier<Map<String, ?>> getter,
                                             Consumer<Map<String, Object>> setter) {
        // The getter may return a map of any value type, while the setter always receives a map
        // with Object values.
        MapEditorEntry entry = new MapEditorEntry(label, getter, setter);
        entries.add(entry);
        return this;
    }

    public ConfigGroupBuilder addMapEditor(Component label,
                                             Supplier<Map<String, ?>> getter,
                                             Consumer<Map<String, Object>> setter,
                                             Consumer<MapEditorEntry> configurer) {
        MapEditorEntry entry = new MapEditorEntry(label, getter, setter);
        // As with addItemSelect, the configurer runs on the entry before it is appended, and null
        // skips it.
        if (configurer != null) {
            configurer.accept(entry);
        }
        entries.add(entry);
        return this;
    }

    // ========== 颜色选择 ==========

    public ConfigGroupBuilder addColor(Component label, Supplier<Integer> getter, Consumer<Integer> setter) {
        // The color is read and written as a single Integer.
        ColorEntry entry = new ColorEntry(label, getter, setter);
        entries.add(entry);
        return this;
    }

    public ConfigGroupBuilder addColor(Component label, Supplier<Integer> getter, Consumer<Integer> setter,
                                        Consumer<Integer> onChange) {
        ColorEntry entry = new ColorEntry(label, getter, setter);
        // A null onChange leaves the ColorEntry with no callback set by this builder.
        if (onChange != null) {
            entry.setOnChange(onChange);
        }
        entries.add(entry);
        return this;
    }

    // ========== 其他 ==========

    public ConfigGroupBuilder addEntry(ConfigEntry entry) {
        // Silently ignores null, unlike the other add methods, which always append the entry they
        // build.
        if (entry != null) {
            entries.add(entry);
        }
        return this;
    }

    public ConfigGroupBuilder addCustomEntry(ConfigEntry entry) {
        // Same behaviour as addEntry, null check included.
        return addEntry(entry);
    }

    /**
     * 添加可折叠分组
     */
    public ConfigGroupBuilder addCollapsibleGroup(Component label, Consumer<CollapsibleGroupEntry> configurer) {
        // The new group gets only its label here; anything else it holds comes from the
        // configurer, which sees it before it is appended.
        CollapsibleGroupEntry entry = new CollapsibleGroupEntry(label);
        if (configurer != null) {
            configurer.accept(entry);
        }
        entries.add(entry);
        return this;
    }

    public ConfigGroupBuilder setStyle(ComponentStyle style) {
        // A null style returns at once and leaves every entry unchanged.
        if (style == null) return this;
        // Applies to the entries already in the list at this call; entries added after it are not
        // restyled.
        for (ConfigEntry entry : entries) {
            entry.setStyle(style);
        }
        return this;
    }

    public BunkerConfigBuilder endGroup() {
        // Returns the parent given to the constructor, so the chain can go on with the next group.
        return parentBuilder;
    }

    public Component getGroupName() {
        return groupName;
    }

    public List<ConfigEntry> getEntries() {
        // Returns the live list, so callers can see and change the entries in place.
        return entries;
    }
}
