/*
 * Turns a ConfigStructure plus a PackerTemplate into a BunkerConfigBuilder of groups and editor
 * entries, where the entries that edit a value read and write it through a
 * PackerRegistry.ValueHolder over the template's value map. buildEditor walks each StructureGroup.
 * For each entry, createEntry fills a missing value from the entry default, picks a widget by the
 * entry's type string or its registry metadata, then binds a restore-to-default action. The three
 * static RESTORE_ fields form a build context that bindRestoreAction reads; they are set only
 * while buildEditor runs, and deferBuild re-installs a captured copy around children built later.
 * Collapsible and dynamic groups recurse into createEntry for their children, converting between
 * stored plain maps, lists and strings and the richer objects the widgets edit.
 */
package org.com.bunkercore.packer;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.com.bunkercore.packer.model.ConfigStructure;
import org.com.bunkercore.packer.model.PackerTemplate;
import org.com.bunkercore.packer.model.StructureEntry;
import org.com.bunkercore.packer.model.StructureGroup;
import org.com.bunkercore.screen.BunkerConfigBuilder;
import org.com.bunkercore.screen.ConfigGroupBuilder;
import org.com.bunkercore.screen.entry.BooleanEntry;
import org.com.bunkercore.screen.entry.ButtonEntry;
import org.com.bunkercore.screen.entry.CollapsibleGroupEntry;
import org.com.bunkercore.screen.entry.ColorEntry;
import org.com.bunkercore.screen.entry.ConfigEntry;
import org.com.bunkercore.screen.entry.DimensionSelectEntry;
import org.com.bunkercore.screen.entry.DynamicGroupEntry;
import org.com.bunkercore.screen.entry.DynamicListEntry;
import org.com.bunkercore.screen.entry.EntityArmorEntry;
import org.com.bunkercore.screen.entry.EntityArmorEntryEx;
import org.com.bunkercore.screen.entry.EntityAttributeEntry;
import org.com.bunkercore.screen.entry.EntityAttributeEntryEX;
import org.com.bunkercore.screen.entry.EntityEntry;
import org.com.bunkercore.screen.entry.EnumEntry;
import org.com.bunkercore.screen.entry.ItemSelectEntry;
import org.com.bunkercore.screen.entry.MapEditorEntry;
import org.com.bunkercore.screen.entry.NodeEditorEntry;
import org.com.bunkercore.screen.entry.NumberEntry;
import org.com.bunkercore.screen.entry.PlayerSelectEntry;
import org.com.bunkercore.screen.entry.RegistrySelectEntry;
import org.com.bunkercore.screen.entry.StringEntry;
import org.com.bunkercore.screen.entry.TalentTreeEntry;
import org.com.bunkercore.screen.style.ComponentStyle;

/**
 * 配置条目创建工厂
 * 根据StructureEntry的类型创建对应的ConfigEntry
 */
public class PackerEntryFactory {

    /**
     * Value map of the editor currently being built; bindRestoreAction captures it so restores
     * write into it in place. Non-null only inside buildEditor or inside a deferBuild wrapper.
     */
    private static Map<String, Object> RESTORE_VALUES;
    /**
     * Defaults map that restore actions copy from, read from the template after mergeDefaults has
     * run.
     */
    private static Map<String, Object> RESTORE_DEFAULTS;
    /**
     * Callback run after a restore so the screen can be rebuilt from the changed values; when
     * null, restores change the data without any rebuild.
     */
    private static Runnable RESTORE_REBUILD;

    /**
     * 从ConfigStructure构建BunkerConfigBuilder
     */
    public static BunkerConfigBuilder buildEditor(ConfigStructure structure, PackerTemplate template, ComponentStyle style) {
        // Same as the four-argument form with no rebuild callback, so restore actions still reset
        // values but nothing reruns the layout afterwards.
        return buildEditor(structure, template, style, null);
    }

    /**
     * 从ConfigStructure构建BunkerConfigBuilder（带重建回调）
     *
     * @param structure 配置结构
     * @param template 配置模板
     * @param style 组件样式
     * @param rebuildCallback 重建回调，当恢复默认触发配置变化时调用以重建界面
     */
    public static BunkerConfigBuilder buildEditor(ConfigStructure structure, PackerTemplate template, ComponentStyle style, Runnable rebuildCallback) {
        // The screen title prefers the template name and falls back to the structure name when the
        // template has none.
        BunkerConfigBuilder builder = BunkerConfigBuilder.create(
                Component.m_237113_(template.getName() != null ? template.getName() : structure.getName()));

        builder.setItemsPerPage(0);

        // Every holder created below wraps this same map, so edits made through the widgets land
        // directly in the template's values.
        Map<String, Object> values = template.getValues();

        // 合并默认值
        template.mergeDefaults(structure);

        // 设置恢复上下文
        RESTORE_VALUES = values;
        // Read after mergeDefaults so the captured defaults reflect the merged state; the context
        // must be set before any createEntry call, because bindRestoreAction samples these fields
        // at the moment each entry is made.
        RESTORE_DEFAULTS = template.getDefaults();
        RESTORE_REBUILD = rebuildCallback;

        // The finally block clears the context even if an entry factory throws, so a later build
        // never sees this editor's maps; lazy children that run after this point get their context
        // back from deferBuild instead.
        try {
            for (StructureGroup group : structure.getGroups()) {
                ConfigGroupBuilder groupBuilder = builder.startGroup(Component.m_237113_(group.getName()));

                for (StructureEntry entry : group.getEntries()) {
                    // Each top-level entry gets a fresh holder keyed by its entry key; nested
                    // entries get holders over inner maps inside the group factories.
                    PackerRegistry.ValueHolder holder = new PackerRegistry.ValueHolder(values, entry.getKey());
                    ConfigEntry configEntry = createEntry(entry, holder);
                    // Custom factories may return null, in which case the entry is skipped
                    // entirely rather than added as a blank row.
                    if (configEntry != null) {
                        // Apply description to entry
                        applyDescription(configEntry, entry);
                        groupBuilder.addEntry(configEntry);
                    }
                }

                groupBuilder.endGroup();
            }
        } finally {
            // 清理上下文
            RESTORE_VALUES = null;
            RESTORE_DEFAULTS = null;
            RESTORE_REBUILD = null;
        }

        // A null style leaves whatever style the builder starts with.
        if (style != null) {
            builder.setStyle(style);
        }

        return builder;
    }

    /**
     * 捕获当前恢复上下文（用于延迟子条目构建中保持正确的defaults/values引用）
     *
     * @return 在捕获的上下文中执行buildAction的Runnable
     */
    private static Runnable deferBuild(Runnable buildAction) {
        // Snapshot the context when the lazy child is registered, while buildEditor is still
        // running, because by the time the returned Runnable runs the static fields will normally
        // have been cleared.
        Map<String, Object> capturedValues = RESTORE_VALUES;
        Map<String, Object> capturedDefaults = RESTORE_DEFAULTS;
        Runnable capturedRebuild = RESTORE_REBUILD;

        // The wrapper swaps the snapshot in, runs the action, then puts back whatever was there,
        // so it also nests correctly when it runs inside another build or another deferred build.
        return () -> {
            // 保存当前上下文
            Map<String, Object> saveValues = RESTORE_VALUES;
            Map<String, Object> saveDefaults = RESTORE_DEFAULTS;
            Runnable saveRebuild = RESTORE_REBUILD;

            // 恢复为捕获时的上下文
            RESTORE_VALUES = capturedValues;
            RESTORE_DEFAULTS = capturedDefaults;
            RESTORE_REBUILD = capturedRebuild;

            // finally restores the previous context even when buildAction throws, so the captured
            // maps do not stay in the static fields.
            try {
                buildAction.run();
            } finally {
                // 恢复原上下文
                RESTORE_VALUES = saveValues;
                RESTORE_DEFAULTS = saveDefaults;
                RESTORE_REBUILD = saveRebuild;
            }
        };
    }

    /**
     * 创建单个配置条目
     * @return ConfigEntry，可能为null
     */
    public static ConfigEntry createEntry(StructureEntry se, PackerRegistry.ValueHolder holder) {
        // 如果值为null，使用默认值
        if (holder != null && holder.get() == null && se.getDefaultValue() != null) {
            // Only a null value is replaced, and only when the entry has a default. The default is
            // deep-copied so widget edits never mutate the StructureEntry's own default object;
            // for example a missing int with default 5 becomes 5 in the values map before the
            // widget reads it.
            holder.set(PackerTemplate.deepCopy(se.getDefaultValue()));
        }

        // 创建条目
        ConfigEntry entry = createEntryInternal(se, holder);

        // 绑定恢复回调
        if (entry != null) {
            // Binding happens after construction, so group factories, which call createEntry
            // recursively for their children, have already bound those children before the parent
            // is checked.
            bindRestoreAction(entry, holder);
        }

        return entry;
    }

    /**
     * 绑定恢复回调
     */
    private static void bindRestoreAction(ConfigEntry entry, PackerRegistry.ValueHolder holder) {
        // The context is read now, at entry creation, so the lambdas keep working after
        // buildEditor clears the static fields.
        final Map<String, Object> defaults = RESTORE_DEFAULTS;
        final Map<String, Object> values = RESTORE_VALUES;
        final Runnable rebuild = RESTORE_REBUILD;

        // Without a build context or a holder no restore action is attached; that covers a
        // createEntry call made outside buildEditor.
        if (defaults == null || values == null || holder == null) {
            return;
        }

        // The key path locates the value from the root values map downward; an entry with no path
        // has nothing to restore.
        final List<String> keyPath = holder.getKeyPath();
        if (keyPath == null || keyPath.isEmpty()) {
            return;
        }

        // collapsible_group已递归处理子条目的restore action
        if (entry instanceof CollapsibleGroupEntry) {
            // Collapsible groups get no action of their own; each child entry was already bound
            // individually through createEntry.
            return;
        }

        // 验证路径存在
        if (!values.containsKey(keyPath.get(0))) {
            // The path must start at a top-level key of the values map. Holders over a dynamic
            // group element's private map fail here unless their key also exists at the top level;
            // those fields are handled by bindElementFieldRestore instead.
            return;
        }
        // Walk every key except the last and require each step to be a Map; with path
        // ["a","b","c"], values.a and values.a.b must both be maps, while c itself may be absent.
        Map<String, Object> check = values;
        for (String key : keyPath.subList(0, keyPath.size() - 1)) {
            Object next = check.get(key);
            if (!(next instanceof Map)) {
                return;  // 路径不存在，不绑定
            }
            check = (Map<String, Object>) next;
        }

        // dynamic_group恢复整个分支
        if (entry instanceof DynamicGroupEntry) {
            // A dynamic group resets its whole list branch from defaults, and the rebuild then
            // recreates the element widgets from the restored data.
            entry.setRestoreAction(() -> {
                restorePath(values, defaults, keyPath);
                if (rebuild != null) rebuild.run();
            });
            return;
        }

        // 其他条目正常绑定
        entry.setRestoreAction(() -> {
            // restorePath writes into the captured values map, so the rebuild callback, if any,
            // must re-read the values to show the reset.
            restorePath(values, defaults, keyPath);
            if (rebuild != null) {
                rebuild.run();
            }
        });
    }

    /**
     * 绑定dynamic_group子元素字段恢复回调
     */
    private static void bindElementFieldRestore(ConfigEntry keyEntry,
            StructureEntry childTemplate, Map<String, Object> elemData) {
        // Element fields get a restore action only when a rebuild callback is available in the
        // current context. This runs after createEntry, so its action is the one set last on the
        // entry.
        if (RESTORE_REBUILD == null) return;
        final Runnable rebuild = RESTORE_REBUILD;
        final Map<String, Object> data = elemData;
        final StructureEntry child = childTemplate;
        // Resets just this field inside the element's own map by deep-copying the child template
        // default; an element {count: 9} whose template default is 1 becomes {count: 1}.
        keyEntry.setRestoreAction(() -> {
            data.put(child.getKey(),
                PackerTemplate.deepCopy(child.getDefaultValue()));
            if (rebuild != null) rebuild.run();
        });
    }

    /**
     * 将数据结构中指定路径的分支恢复为defaults中的值
     */
    private static void restorePath(Map<String, Object> values, Map<String, Object> defaults, List<String> path) {
        // A null or empty path, or missing defaults, makes the restore a no-op.
        if (path == null || path.isEmpty() || defaults == null) return;

        Map<String, Object> currentValues = values;
        Map<String, Object> currentDefaults = defaults;

        // Values and defaults are descended in lockstep; for path ["a","b"] the loop steps into
        // values.a and defaults.a, then replaces values.a.b with a deep copy of defaults.a.b.
        for (int i = 0; i < path.size(); i++) {
            String key = path.get(i);
            boolean isLast = (i == path.size() - 1);

            // The last key's whole branch is replaced, not merged, so any extra keys the user
            // added under it are dropped; if defaults lacks the key, deepCopy receives null.
            if (isLast) {
                // 将该key对应的分支深拷贝给values
                currentValues.put(key, PackerTemplate.deepCopy(currentDefaults.get(key)));
                return;
            }

            Object vNext = currentValues.get(key);
            Object dNext = currentDefaults.get(key);

            // Both sides must be maps to continue; if either side is missing or holds a scalar,
            // the restore stops without writing anything.
            if (vNext instanceof Map && dNext instanceof Map) {
                currentValues = (Map<String, Object>) vNext;
                currentDefaults = (Map<String, Object>) dNext;
            } else {
                return;  // 路径不存在，跳过
            }
        }
    }

    /**
     * 内部方法：根据type创建条目
     */
    private static ConfigEntry createEntryInternal(StructureEntry se, PackerRegistry.ValueHolder holder) {
        String type = se.getType();
        // Entries without a label show their key as the label text.
        Component label = Component.m_237113_(se.getLabel() != null ? se.getLabel() : se.getKey());

        // 检查是否有registry配置 - 如果有，使用注册表选择器
        String registryName = se.getMetaString("registry", "");
        // A non-empty registry metadata value overrides the type switch: any type becomes a
        // registry picker, and only the string_list type turns on the multi-select flag.
        if (!registryName.isEmpty()) {
            return new RegistrySelectEntry(label, registryName, "string_list".equals(type), holder::get, holder::set);
        }

        // Type strings are matched exactly and case-sensitively; anything not listed falls to the
        // default branch.
        switch (type) {
            case "boolean":
                return createBoolean(label, holder, se);
            case "int":
                return createNumber(label, holder, NumberEntry.NumberType.INT, se);
            case "double":
                return createNumber(label, holder, NumberEntry.NumberType.DOUBLE, se);
            case "float":
                return createNumber(label, holder, NumberEntry.NumberType.FLOAT, se);
            case "long":
                return createNumber(label, holder, NumberEntry.NumberType.LONG, se);
            case "string":
                return createString(label, holder);
            case "text_enum":
                return createTextEnum(label, holder, se);
            case "color":
                return createColor(label, holder, se);
            case "item":
                return createItem(label, holder, se);
            case "entity":
                // 实体类型使用 entity 注册表
                return new RegistrySelectEntry(label, "entity", false, holder::get, holder::set);
            // Both list types share DynamicListEntry and differ only in the item type passed
            // through.
            case "string_list":
                return createDynamicList(label, holder, DynamicListEntry.ItemType.STRING);
            case "number_list":
                return createDynamicList(label, holder, DynamicListEntry.ItemType.NUMBER);
            case "map":
                return createMap(label, holder);
            case "dimension":
                return createDimension(label, holder);
            case "enum":
                return createEnumEntry(label, holder, se);
            case "entity_armor":
                return createEntityArmor(label, holder, false);
            case "entity_armor_ex":
                return createEntityArmor(label, holder, true);
            case "entity_attribute":
                return createEntityAttribute(label, holder, false);
            case "entity_attribute_ex":
                return createEntityAttribute(label, holder, true);
            case "player":
                return createPlayer(label, holder, se);
            case "talent_tree":
                return createTalentTree(label, holder);
            case "node_editor":
                // 检查是否是计算模式
                String nodeEditorMode = se.getMetaString("mode", "");
                // Only calculation mode wires the node editor to the holder; any other mode builds
                // an editor that is not bound to the stored value.
                if ("calculation".equals(nodeEditorMode)) {
                    // 计算模式需要额外的参数
                    return new NodeEditorEntry(label, holder::get, holder::set);
                }
                return new NodeEditorEntry(label);
            case "button":
                return createButton(label, se);
            case "collapsible_group":
                return createCollapsibleGroup(label, holder, se);
            case "dynamic_group":
                return createDynamicGroup(label, holder, se);
            // Unknown types first try a factory registered under the type name in PackerRegistry,
            // which receives the raw StructureEntry and the holder; without one they fall back to
            // a plain string editor.
            default:
                // 查找注册的自定义entry factory
                PackerRegistry.EntryFactory customFactory =
                    PackerRegistry.getInstance().getEntryFactory(type);

                if (customFactory != null) {
                    return customFactory.apply(se, holder);
                }

                // 默认使用string
                return createString(label, holder);
        }
    }

    private static ConfigEntry createBoolean(Component label, PackerRegistry.ValueHolder holder, StructureEntry entryDef) {
        // Accepts loosely typed stored values. A Boolean is used as is, and any Number is true
        // when its int value is non-zero: 2 gives true, while 0.4 truncates to 0 and gives false.
        // Everything else reads as false, including null and the string "true".
        Supplier<Boolean> getter = () -> {
            Object val = holder.get();
            if (val instanceof Boolean) {
                return (Boolean) val;
            }
            if (val instanceof Number) {
                return ((Number) val).intValue() != 0;
            }
            return false;
        };
        java.util.function.Consumer<Boolean> setter = holder::set;
        // The modern switch is the default style; only the checkbox and segmented metadata values,
        // compared ignoring case, change it.
        BooleanEntry.DisplayStyle displayStyle = BooleanEntry.DisplayStyle.MODERN_SWITCH;
        String styleStr = entryDef.getMetaString("displayStyle", null);
        if ("checkbox".equalsIgnoreCase(styleStr)) {
            displayStyle = BooleanEntry.DisplayStyle.FLAT_CHECKBOX;
        } else if ("segmented".equalsIgnoreCase(styleStr)) {
            displayStyle = BooleanEntry.DisplayStyle.SEGMENTED_BUTTON;
        }
        BooleanEntry entry = new BooleanEntry(label, getter, setter, displayStyle);

        // A missing, zero or negative scale falls back to 1.0, and a scale of 1.0 is never pushed
        // to the entry, so scale -2 leaves the entry at its own default.
        float scale = entryDef.getMetaDouble("scale", 1.0) > 0.0 ? (float) entryDef.getMetaDouble("scale", 1.0) : 1.0F;
        if (scale != 1.0F) {
            entry.setScale(scale);
        }

        // gradientEnabled is applied only when the metadata holds a real Boolean; a string such as
        // "true" is ignored.
        if (entryDef.getMeta("gradientEnabled") instanceof Boolean) {
            entry.setGradientEnabled((Boolean) entryDef.getMeta("gradientEnabled"));
        }

        return entry;
    }

    private static ConfigEntry createNumber(Component label, PackerRegistry.ValueHolder holder, NumberEntry.NumberType type, StructureEntry entryDef) {
        // Without min or max metadata the bounds are the infinities, so the entry is unbounded,
        // and the step defaults to 1.
        double min = entryDef.getMetaDouble("min", Double.NEGATIVE_INFINITY);
        double max = entryDef.getMetaDouble("max", Double.POSITIVE_INFINITY);
        double step = entryDef.getMetaDouble("step", 1.0);

        // 检查是否为区间模式
        boolean isRange = "range".equalsIgnoreCase(entryDef.getMetaString("mode", "single"));

        // showInputBox defaults to true and is overridden only by a Boolean metadata value.
        boolean showInputBox = true;
        Object meta = entryDef.getMeta("showInputBox");
        if (meta instanceof Boolean) {
            showInputBox = (Boolean) meta;
        }

        // Range mode stores a map {min, max} under a single key and gives the entry two
        // getter/setter pairs over that one map.
        if (isRange) {
            // 区间模式：创建带最小值和最大值的NumberEntry
            Supplier<Number> minGetter = () -> {
                Object val = holder.get();
                if (val instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> range = (Map<String, Object>) val;
                    return toNumber(range.get("min"), type);
                }
                return toNumber(val, type);
            };
            // Each setter updates one bound in the existing map, or in a new {min: 0, max: 0} map
            // when the stored value is not a map. For example a stored scalar 5 reads as 5 for
            // both bounds, but setting min to 3 then stores {min: 3, max: 0}.
            java.util.function.Consumer<Number> minSetter = (Number v) -> {
                Map<String, Object> range = getOrCreateRangeMap(holder);
                range.put("min", v);
                holder.set(range);
            };
            Supplier<Number> maxGetter = () -> {
                Object val = holder.get();
                if (val instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> range = (Map<String, Object>) val;
                    return toNumber(range.get("max"), type);
                }
                return toNumber(val, type);
            };
            java.util.function.Consumer<Number> maxSetter = (Number v) -> {
                Map<String, Object> range = getOrCreateRangeMap(holder);
                range.put("max", v);
                holder.set(range);
            };
            NumberEntry entry = new NumberEntry(label, minGetter, minSetter, maxGetter, maxSetter, type,
                min, max, step);
            entry.setShowInputBox(showInputBox);
            return entry;
        }

        // 单值模式
        Supplier<Number> getter = () -> toNumber(holder.get(), type);
        // Single mode stores the Number exactly as the entry passes it, without converting it to
        // the declared number type.
        java.util.function.Consumer<Number> setter = (Number v) -> holder.set(v);
        NumberEntry entry = new NumberEntry(label, getter, setter, type, min, max, step);
        entry.setShowInputBox(showInputBox);
        return entry;
    }

    /**
     * 获取或创建区间Map ({min: value, max: value})
     */
    private static Map<String, Object> getOrCreateRangeMap(PackerRegistry.ValueHolder holder) {
        // An existing map is returned as the same object, so the put in the setter mutates the
        // stored data directly and the holder.set that follows writes back the same reference.
        Object val = holder.get();
        if (val instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> range = (Map<String, Object>) val;
            return range;
        }
        // A new map starts both bounds at Integer 0 whatever the number type, and LinkedHashMap
        // keeps min before max in iteration order.
        Map<String, Object> range = new LinkedHashMap<>();
        range.put("min", 0);
        range.put("max", 0);
        return range;
    }

    private static ConfigEntry createString(Component label, PackerRegistry.ValueHolder holder) {
        // Any stored value is shown through toString, so numbers or lists appear in their text
        // form; null shows as empty text, and saving always writes a String back.
        Supplier<String> getter = () -> {
            Object val = holder.get();
            return val != null ? val.toString() : "";
        };
        java.util.function.Consumer<String> setter = holder::set;
        return new StringEntry(label, getter, setter);
    }

    @SuppressWarnings("unchecked")
    private static ConfigEntry createTextEnum(Component label, PackerRegistry.ValueHolder holder, StructureEntry entryDef) {
        // Options come from the options metadata list; without it the list is empty and the entry
        // has nothing to choose from.
        List<String> options = entryDef.getMetadata().containsKey("options")
                ? entryDef.getMetaStringList("options")
                : Collections.emptyList();

        // A null value displays as the first option, or as empty text when there are no options,
        // but it is not written back until the user picks something.
        Supplier<String> getter = () -> {
            Object val = holder.get();
            return val != null ? val.toString() : (options.isEmpty() ? "" : options.get(0));
        };
        java.util.function.Consumer<String> setter = holder::set;
        Map<String, String> displayLabels = new LinkedHashMap<>();

        // Display labels are kept only for keys that are listed options and map to a non-blank
        // String; a label for an option not in the list is ignored, and options without one get no
        // entry in the map.
        if (entryDef.getMeta("displayLabels") instanceof Map<?, ?>) {
            Map<String, Object> map = (Map<String, Object>) entryDef.getMeta("displayLabels");
            for (String option : options) {
                if (map.get(option) instanceof String) {
                    String display = (String) map.get(option);
                    if (!display.isBlank()) {
                        displayLabels.put(option, display);
                    }
                }
            }
        }
        return new TextEnumEntry(label, getter, setter, options, displayLabels);
    }

    private static ConfigEntry createColor(Component label, PackerRegistry.ValueHolder holder, StructureEntry entryDef) {
        // 检查是否支持透明度
        boolean alphaEnabled = true;
        // Alpha editing stays on unless the alpha metadata is the Boolean false.
        Object alphaMeta = entryDef.getMeta("alpha");
        if (alphaMeta instanceof Boolean) {
            alphaEnabled = (Boolean) alphaMeta;
        }
        final boolean alphaEnabledFinal = alphaEnabled;

        // Numbers are read directly and strings are parsed as hex: "FF0000" parses to 0x00FF0000,
        // and an 8-digit string such as "80FF0000" parses as a long whose cast keeps the low 32
        // bits, giving the same bit pattern as a negative int. Unparseable strings and any other
        // type fall back to 0xFFFFFFFF.
        Supplier<Integer> getter = () -> {
            Object val = holder.get();
            int intValue;
            if (val instanceof Number) {
                intValue = ((Number) val).intValue();
            } else if (val instanceof String) {
                try {
                    // 解析 hex 字符串 (RRGGBB 或 AARRGGBB)
                    long longVal = Long.parseLong((String) val, 16);
                    intValue = (int) longVal;
                } catch (Exception e) {
                    intValue = 0xFFFFFFFF; // 默认白色
                }
            } else {
                intValue = 0xFFFFFFFF; // 默认白色
            }
            // 不支持透明度时强制alpha为FF
            if (!alphaEnabledFinal) {
                // With alpha disabled the top byte is forced to FF, so 0x00FF0000 reads as
                // 0xFFFF0000 and a 6-digit hex value becomes fully opaque.
                intValue |= 0xFF000000;
            }
            return intValue;
        };
        // The same forcing applies on write, so stored colors stay opaque when alpha is off; the
        // value is always stored as an Integer, even if it was first read from a hex string.
        java.util.function.Consumer<Integer> setter = (Integer value) -> {
            // 不支持透明度时强制alpha为FF
            int processedValue = alphaEnabledFinal ? value : (value | 0xFF000000);
            holder.set(processedValue);
        };
        return new ColorEntry(label, getter, setter);
    }

    private static ConfigEntry createItem(Component label, PackerRegistry.ValueHolder holder, StructureEntry entryDef) {
        // 设置 getter - 支持字符串或 map 格式
        Supplier<ItemStack> getter = () -> {
            // A missing value shows ItemStack.f_41583_ rather than null.
            Object val = holder.get();
            if (val == null) {
                return ItemStack.f_41583_;
            }

            // map 格式: {id: "xxx", tag: "..."}
            if (val instanceof Map<?, ?>) {
                // Map form {id, tag}: the id is resolved through the item registry, and a tag
                // string that is present and non-empty is parsed with TagParser. A parse exception
                // is swallowed, and the stack is returned without the tag.
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) val;
                String id = String.valueOf(map.get("id"));
                ResourceLocation loc = ResourceLocation.m_135820_(id);
                if (loc == null) {
                    return ItemStack.f_41583_;
                }
                Item item = BuiltInRegistries.f_257033_.m_7745_(loc);
                // An id that resolves to Items.f_41852_ is treated the same as an id that resolves
                // to nothing.
                if (item == null || item == Items.f_41852_) {
                    return ItemStack.f_41583_;
                }
                ItemStack stack = new ItemStack(item);
                Object tagVal = map.get("tag");
                if (tagVal instanceof String && !((String) tagVal).isEmpty()) {
                    try {
                        CompoundTag tag = TagParser.m_129359_((String) tagVal);
                        stack.m_41751_(tag);
                    } catch (Exception e) {
                        // Tag parsing failed
                    }
                }
                return stack;
            }

            // 字符串格式
            ResourceLocation loc = ResourceLocation.m_135820_(val.toString());
            // The plain string form gives a stack with no tag, and unlike the map branch it does
            // not compare the item against Items.f_41852_.
            if (loc == null) {
                return ItemStack.f_41583_;
            }
            Item item = BuiltInRegistries.f_257033_.m_7745_(loc);
            return item != null ? new ItemStack(item) : ItemStack.f_41583_;
        };

        // 设置 setter - 根据 NBT 决定保存为字符串或 map
        java.util.function.Consumer<ItemStack> setter = (ItemStack stack) -> {
            // A null stack, or one for which m_41619_ is true, is saved as the string
            // "minecraft:air", as is a stack whose registry id lookup returns null.
            if (stack == null || stack.m_41619_()) {
                holder.set("minecraft:air");
                return;
            }
            net.minecraft.resources.ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
            if (itemId == null) {
                holder.set("minecraft:air");
                return;
            }
            // The storage shape depends on m_41782_. When it is true, the stack is saved as {id,
            // tag} using the tag's toString text, which the getter's TagParser branch reads back;
            // otherwise it is saved as a bare id string. So the stored type can switch between
            // String and Map as the user edits.
            boolean hasTag = stack.m_41782_();
            if (hasTag) {
                // 有 NBT，保存为 map 格式: {id: "xxx", tag: "..."}
                java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
                map.put("id", itemId.toString());
                map.put("tag", stack.m_41783_().toString());
                holder.set(map);
            } else {
                // 无 NBT，保存为字符串
                holder.set(itemId.toString());
            }
        };

        ItemSelectEntry entry = new ItemSelectEntry(label, getter, setter);

        // 设置界面模式
        String popupStyle = entryDef.getMetaString("popupStyle", null);
        // Circle settings are read only in circular mode, with defaults 80, 20 and 8 when the
        // metadata is absent; non-positive values leave the entry's own setting.
        if ("circular".equalsIgnoreCase(popupStyle)) {
            entry.setPopupStyle(ItemSelectEntry.PopupStyle.CIRCULAR);

            // 环形模式专用参数
            int circleRadius = entryDef.getMetaInt("circleRadius", 80);
            if (circleRadius > 0) {
                entry.setCircleRadius(circleRadius);
            }

            int circleSlotSize = entryDef.getMetaInt("circleSlotSize", 20);
            if (circleSlotSize > 0) {
                entry.setCircleSlotSize(circleSlotSize);
            }

            int circleVisibleSlots = entryDef.getMetaInt("circleVisibleSlots", 8);
            if (circleVisibleSlots > 0) {
                entry.setCircleVisibleSlots(circleVisibleSlots);
            }
        }

        // 可选配置
        int columns = entryDef.getMetaInt("columns", 0);
        // Grid options default to 0, which skips the setter so the entry keeps its own value.
        if (columns > 0) {
            entry.setColumns(columns);
        }

        int slotSize = entryDef.getMetaInt("slotSize", 0);
        if (slotSize > 0) {
            entry.setSlotSize(slotSize);
        }

        int maxVisibleRows = entryDef.getMetaInt("maxVisibleRows", 0);
        if (maxVisibleRows > 0) {
            entry.setMaxVisibleRows(maxVisibleRows);
        }

        return entry;
    }

    private static ConfigEntry createEntity(Component label, PackerRegistry.ValueHolder holder) {
        Supplier<EntityType<?>> getter = () -> {
            Object val = holder.get();
            if (val == null) {
                return EntityType.f_20510_;
            }
            ResourceLocation id = ResourceLocation.m_135820_(val.toString());
            return id == null ? EntityType.f_20510_ : BuiltInRegistries.f_256780_.m_7745_(id);
        };
        java.util.function.Consumer<EntityType<?>> setter = (EntityType<?> entityType) -> {
            ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(entityType);
            holder.set(id != null ? id.toString() : "minecraft:pig");
        };
        return new EntityEntry(label, getter, setter);
    }

    private static ConfigEntry createDynamicList(Component label, PackerRegistry.ValueHolder holder, DynamicListEntry.ItemType itemType) {
        // A non-list value yields a fresh empty list that is not stored until the entry calls the
        // setter, so reading alone never changes the data.
        Supplier<List> getter = () -> {
            Object val = holder.get();
            if (val instanceof List) {
                return (List) val;
            }
            return new ArrayList<>();
        };
        java.util.function.Consumer<List> setter = (List list) -> holder.set(list);
        return new DynamicListEntry(label, (Supplier) getter, (java.util.function.Consumer) setter, itemType);
    }

    private static ConfigEntry createMap(Component label, PackerRegistry.ValueHolder holder) {
        // Same pattern as the list editor: a non-map value gives a new empty LinkedHashMap that
        // stays detached from the values until it is set.
        Supplier<Map> getter = () -> {
            Object val = holder.get();
            if (val instanceof Map) {
                return (Map) val;
            }
            return new LinkedHashMap<>();
        };
        java.util.function.Consumer<Map> setter = (Map map) -> holder.set(map);
        return new MapEditorEntry(label, getter, setter);
    }

    private static ConfigEntry createDimension(Component label, PackerRegistry.ValueHolder holder) {
        // Null falls back to Level.f_46428_; otherwise the text is parsed into a ResourceLocation
        // and wrapped as a key of Registries.f_256858_, without checking that such a dimension
        // exists.
        Supplier<ResourceKey<Level>> getter = () -> {
            Object val = holder.get();
            if (val == null) {
                return Level.f_46428_;
            }
            ResourceLocation id = ResourceLocation.m_135820_(val.toString());
            return id == null ? Level.f_46428_ : ResourceKey.m_135785_(Registries.f_256858_, id);
        };
        // Writes the key's location as a string, using "minecraft:overworld" when the location is
        // null.
        java.util.function.Consumer<ResourceKey<Level>> setter = (ResourceKey<Level> key) -> {
            ResourceLocation loc = key.m_135782_();
            holder.set(loc != null ? loc.toString() : "minecraft:overworld");
        };
        return new DimensionSelectEntry(label, getter, setter);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Enum<T>> ConfigEntry createEnumEntry(Component label, PackerRegistry.ValueHolder holder, StructureEntry entryDef) {
        // The enum is chosen by a fully qualified class name in the className metadata; a missing
        // or empty name gives a string editor instead.
        String className = entryDef.getMetaString("className", null);
        if (className == null || className.isEmpty()) {
            return createString(label, holder);
        }

        try {
            // Class.forName failures, non-enum classes and enums without constants all fall back
            // to a string editor, so a wrong className does not stop the screen from building.
            Class<?> clazz = Class.forName(className);
            if (!clazz.isEnum()) {
                return createString(label, holder);
            }

            Class<T> enumClass = (Class<T>) clazz;
            T[] constants = enumClass.getEnumConstants();
            if (constants == null || constants.length == 0) {
                return createString(label, holder);
            }

            // Stored values are matched by exact, case-sensitive constant name. Null, or an
            // unknown name such as "red" when the constant is RED, reads as the first constant.
            Supplier<T> getter = () -> {
                Object val = holder.get();
                if (val == null) {
                    return constants[0];
                }
                String name = val.toString();
                for (T e : constants) {
                    if (e.name().equals(name)) {
                        return e;
                    }
                }
                return constants[0];
            };
            // A null selection is ignored and leaves the stored name unchanged; otherwise the
            // constant's name() is saved, which the getter matches back.
            java.util.function.Consumer<T> setter = (T enumValue) -> {
                if (enumValue != null) {
                    holder.set(enumValue.name());
                }
            };

            return new EnumEntry<>(label, getter, setter, enumClass);
        } catch (Exception e) {
            return createString(label, holder);
        }
    }

    @SuppressWarnings("unchecked")
    private static ConfigEntry createEntityArmor(Component label, PackerRegistry.ValueHolder holder, boolean enhanced) {
        // Getter: 从Map<String,String>转为Map<EquipmentSlot,Item>，无效值跳过
        Supplier<Map> getter = () -> {
            // Converts a stored string map such as {"head": "minecraft:iron_helmet"} into slot to
            // Item. Keys are upper-cased before EquipmentSlot.valueOf, so "head" becomes HEAD.
            // Unknown slots throw and are skipped, and ids that resolve to Items.f_41852_ are
            // dropped. The EnumMap orders the result by slot.
            Object val = holder.get();
            Map<EquipmentSlot, Item> result = new EnumMap<>(EquipmentSlot.class);
            if (val instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) val;
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    String slotStr = String.valueOf(entry.getKey());
                    String itemStr = String.valueOf(entry.getValue());
                    try {
                        EquipmentSlot slot = EquipmentSlot.valueOf(slotStr.toUpperCase());
                        ResourceLocation loc = ResourceLocation.m_135820_(itemStr);
                        if (loc != null) {
                            Item item = BuiltInRegistries.f_257033_.m_7745_(loc);
                            if (item != null && item != Items.f_41852_) {
                                result.put(slot, item);
                            }
                        }
                    } catch (Exception ignored) {
                        // 跳过无效值
                    }
                }
            }
            return result;
        };
        // Setter: 将Map<EquipmentSlot,Item>转存为Map<String,String>
        java.util.function.Consumer<Map> setter = (Map map) -> {
            // The reverse direction writes each slot's m_20751_ text together with the item's
            // registry id, omitting entries whose id lookup returns null; a fresh LinkedHashMap
            // replaces the stored map each time.
            Map<String, String> stringMap = new LinkedHashMap<>();
            @SuppressWarnings("unchecked")
            Map<EquipmentSlot, Item> typedMap = (Map<EquipmentSlot, Item>) map;
            for (Map.Entry<EquipmentSlot, Item> e : typedMap.entrySet()) {
                ResourceLocation loc = BuiltInRegistries.f_257033_.m_7981_(e.getValue());
                if (loc != null) {
                    stringMap.put(e.getKey().m_20751_(), loc.toString());
                }
            }
            holder.set(stringMap);
        };
        if (enhanced) {
            return new EntityArmorEntryEx(label, (Supplier) getter, (java.util.function.Consumer) setter);
        }
        return new EntityArmorEntry(label, (Supplier) getter, (java.util.function.Consumer) setter);
    }

    @SuppressWarnings("unchecked")
    private static ConfigEntry createEntityAttribute(Component label, PackerRegistry.ValueHolder holder, boolean enhanced) {
        // Getter: Map<String,Object>(Double) → Map<String,Double>
        Supplier<Map> getter = () -> {
            // Numbers are widened to double and other values are parsed, so "0.5" gives 0.5 while
            // "abc" or null are skipped; keys are kept in their string form and original order.
            Object val = holder.get();
            if (val instanceof Map) {
                Map<?, ?> raw = (Map<?, ?>) val;
                Map<String, Double> result = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : raw.entrySet()) {
                    String key = String.valueOf(e.getKey());
                    Object numVal = e.getValue();
                    if (numVal instanceof Number) {
                        result.put(key, ((Number) numVal).doubleValue());
                    } else {
                        try {
                            result.put(key, Double.parseDouble(String.valueOf(numVal)));
                        } catch (Exception ignored) {
                            // 跳过无效值
                        }
                    }
                }
                return result;
            }
            return new LinkedHashMap<String, Double>();
        };
        // Setter: Map<String,Double> → Map<String,Object>
        java.util.function.Consumer<Map> setter = (Map map) -> {
            // The setter copies into a new LinkedHashMap, so the stored map is a different object
            // from the one passed in by the entry.
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) map).entrySet()) {
                result.put(e.getKey(), e.getValue());
            }
            holder.set(result);
        };
        if (enhanced) {
            return new EntityAttributeEntryEX(label, (Supplier) getter, (java.util.function.Consumer) setter);
        }
        return new EntityAttributeEntry(label, (Supplier) getter, (java.util.function.Consumer) setter);
    }

    private static ConfigEntry createPlayer(Component label, PackerRegistry.ValueHolder holder,
                                            StructureEntry entryDef) {
        // A null stored value gives a null profile. Otherwise, when a connection listener exists,
        // the name is looked up case-insensitively in the client's current player list and that
        // player's profile is returned.
        Supplier<GameProfile> getter = () -> {
            Object val = holder.get();
            if (val == null) {
                return null;
            }
            String name = val.toString();
            // 尝试在在线玩家中查找
            Minecraft mc = Minecraft.m_91087_();
            ClientPacketListener pl = mc.m_91403_();
            if (pl != null) {
                for (PlayerInfo pi : pl.m_105142_()) {
                    if (pi.m_105312_() != null && name.equalsIgnoreCase(pi.m_105312_().getName())) {
                        return pi.m_105312_();
                    }
                }
            }
            // 离线回退：生成稳定的离线UUID
            UUID offlineUuid = UUID.nameUUIDFromBytes(name.getBytes());
            // With no online match, a profile is made from UUID.nameUUIDFromBytes over the name's
            // bytes, which is deterministic, so the same name gets the same UUID on every read.
            return new GameProfile(offlineUuid, name);
        };
        // Only the profile name is persisted, and UUIDs are recomputed on each read; null profiles
        // or null names leave the value untouched.
        java.util.function.Consumer<GameProfile> setter = (GameProfile profile) -> {
            if (profile != null && profile.getName() != null) {
                holder.set(profile.getName());
            }
        };
        PlayerSelectEntry entry = new PlayerSelectEntry(label, getter, setter);

        // Grid layout options are applied only when positive, as in the item picker.
        int columns = entryDef.getMetaInt("columns", 0);
        if (columns > 0) entry.setColumns(columns);
        int slotSize = entryDef.getMetaInt("slotSize", 0);
        if (slotSize > 0) entry.setSlotSize(slotSize);
        int maxVisibleRows = entryDef.getMetaInt("maxVisibleRows", 0);
        if (maxVisibleRows > 0) entry.setMaxVisibleRows(maxVisibleRows);

        return entry;
    }

    @SuppressWarnings("unchecked")
    private static ConfigEntry createTalentTree(Component label, PackerRegistry.ValueHolder holder) {
        // Getter: List<Map> → List<TalentNode>
        Supplier<List> getter = () -> {
            // Each read builds brand-new TalentNode objects from the stored maps, so changes to
            // nodes persist only through the setter; list items that are not maps are skipped.
            Object val = holder.get();
            if (val instanceof List) {
                List<Map<String, Object>> rawList = (List<Map<String, Object>>) val;
                List<org.com.bunkercore.screen.talent.TalentNode> nodes = new ArrayList<>();
                for (Object item : rawList) {
                    if (item instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) item;
                        org.com.bunkercore.screen.talent.TalentNode node = new org.com.bunkercore.screen.talent.TalentNode();

                        Object idVal = map.get("id");
                        // id and name default to empty strings when absent, coordinates default to
                        // 0 when absent or non-numeric, and iconValue defaults to "minecraft:air".
                        node.setId(idVal != null ? String.valueOf(idVal) : "");

                        Object nameVal = map.get("name");
                        node.setName(nameVal != null ? String.valueOf(nameVal) : "");

                        Object xVal = map.get("x");
                        node.setX(xVal instanceof Number ? ((Number) xVal).floatValue() : 0.0f);

                        Object yVal = map.get("y");
                        node.setY(yVal instanceof Number ? ((Number) yVal).floatValue() : 0.0f);

                        Object iconVal = map.get("iconValue");
                        node.setIconValue(iconVal != null ? String.valueOf(iconVal) : "minecraft:air");

                        // An iconType that is not a constant name makes valueOf throw; the
                        // exception is ignored, so the node keeps whatever type its constructor
                        // set.
                        Object iconTypeVal = map.get("iconType");
                        if (iconTypeVal != null) {
                            try {
                                node.setIconType(org.com.bunkercore.screen.talent.TalentNode.IconType.valueOf(String.valueOf(iconTypeVal)));
                            } catch (Exception ignored) {}
                        }

                        Object shapeVal = map.get("shape");
                        if (shapeVal != null) {
                            node.setShape(String.valueOf(shapeVal));
                        }

                        Object hoverTitleVal = map.get("hoverTitle");
                        if (hoverTitleVal != null) {
                            node.setHoverTitle(String.valueOf(hoverTitleVal));
                        }

                        Object hoverDescVal = map.get("hoverDescription");
                        // Optional fields are applied only when present with the expected type (a
                        // list, Boolean or Number), so otherwise the node keeps its constructed
                        // value; list elements are converted to strings one by one.
                        if (hoverDescVal instanceof List) {
                            List<String> descList = new ArrayList<>();
                            for (Object desc : (List<?>) hoverDescVal) {
                                descList.add(String.valueOf(desc));
                            }
                            node.setHoverDescription(descList);
                        }

                        Object particleVal = map.get("particleEffect");
                        if (particleVal != null) {
                            node.setParticleEffect(String.valueOf(particleVal));
                        }

                        Object activatedVal = map.get("activated");
                        if (activatedVal instanceof Boolean) {
                            node.setActivated((Boolean) activatedVal);
                        }

                        Object jumpTargetVal = map.get("jumpTargetId");
                        if (jumpTargetVal != null) {
                            node.setJumpTargetId(String.valueOf(jumpTargetVal));
                        }

                        Object callbackVal = map.get("callbackId");
                        if (callbackVal != null) {
                            node.setCallbackId(String.valueOf(callbackVal));
                        }

                        Object connectedIdsVal = map.get("connectedNodeIds");
                        if (connectedIdsVal instanceof List) {
                            List<String> idList = new ArrayList<>();
                            for (Object idObj : (List<?>) connectedIdsVal) {
                                idList.add(String.valueOf(idObj));
                            }
                            node.setConnectedNodeIds(idList);
                        }

                        Object sizeVal = map.get("size");
                        if (sizeVal instanceof Number) {
                            node.setSize(((Number) sizeVal).floatValue());
                        }
                        Object fillVal = map.get("fillColor");
                        if (fillVal instanceof Number) {
                            node.setFillColor(((Number) fillVal).intValue());
                        }
                        Object borderVal = map.get("borderColor");
                        if (borderVal instanceof Number) {
                            node.setBorderColor(((Number) borderVal).intValue());
                        }
                        Object costVal = map.get("cost");
                        if (costVal instanceof Number) {
                            node.setCost(((Number) costVal).intValue());
                        }
                        Object inputIdsVal = map.get("inputNodeIds");
                        if (inputIdsVal instanceof List) {
                            List<String> inputIds = new ArrayList<>();
                            for (Object id : (List<?>) inputIdsVal) {
                                inputIds.add(String.valueOf(id));
                            }
                            node.setInputNodeIds(inputIds);
                        }
                        Object entryNodeVal = map.get("entryNode");
                        if (entryNodeVal instanceof Boolean) {
                            node.setEntryNode((Boolean) entryNodeVal);
                        }
                        Object nodeTypeVal = map.get("nodeType");
                        if (nodeTypeVal != null) {
                            node.setNodeType(String.valueOf(nodeTypeVal));
                        }
                        Object nodeModeVal = map.get("nodeMode");
                        if (nodeModeVal != null) {
                            node.setNodeMode(String.valueOf(nodeModeVal));
                        }
                        Object titleHeightVal = map.get("titleHeight");
                        if (titleHeightVal instanceof Number) {
                            node.setTitleHeight(((Number) titleHeightVal).floatValue());
                        }
                        Object rotationVal = map.get("rotation");
                        if (rotationVal instanceof Number) {
                            node.setRotation(((Number) rotationVal).floatValue());
                        }
                        Object titleNoBgVal = map.get("titleNoBackground");
                        if (titleNoBgVal instanceof Boolean) {
                            node.setTitleNoBackground((Boolean) titleNoBgVal);
                        }
                        Object titleNoBorderVal = map.get("titleNoBorder");
                        if (titleNoBorderVal instanceof Boolean) {
                            node.setTitleNoBorder((Boolean) titleNoBorderVal);
                        }
                        Object fontScaleVal = map.get("fontScale");
                        if (fontScaleVal instanceof Number) {
                            node.setFontScale(((Number) fontScaleVal).floatValue());
                        }
                        Object imageModeVal = map.get("imageMode");
                        if (imageModeVal != null) {
                            node.setImageMode(String.valueOf(imageModeVal));
                        }
                        Object itemModeVal = map.get("itemMode");
                        if (itemModeVal != null) {
                            node.setItemMode(String.valueOf(itemModeVal));
                        }
                        Object itemCountVal = map.get("itemCount");
                        if (itemCountVal instanceof Number) {
                            node.setItemCount(((Number) itemCountVal).intValue());
                        }
                        Object entityIdVal = map.get("entityId");
                        if (entityIdVal != null) {
                            node.setEntityId(String.valueOf(entityIdVal));
                        }
                        // Cost bindings are read from a list of maps: a missing componentId
                        // becomes "" and a non-numeric amount becomes 0, while items that are not
                        // maps are skipped.
                        Object costBindingsVal = map.get("costBindings");
                        if (costBindingsVal instanceof List) {
                            List<org.com.bunkercore.talent.TalentCostBinding> bindings = new ArrayList<>();
                            for (Object cbItem : (List<?>) costBindingsVal) {
                                if (cbItem instanceof Map) {
                                    Map<?, ?> cbMap = (Map<?, ?>) cbItem;
                                    String cid = cbMap.get("componentId") != null
                                            ? String.valueOf(cbMap.get("componentId")) : "";
                                    float amount = cbMap.get("amount") instanceof Number
                                            ? ((Number) cbMap.get("amount")).floatValue() : 0.0f;
                                    bindings.add(new org.com.bunkercore.talent.TalentCostBinding(cid, amount));
                                }
                            }
                            node.setCostBindings(bindings);
                        }

                        nodes.add(node);
                    }
                }
                return nodes;
            }
            return new ArrayList<>();
        };
        // Setter: List<TalentNode> → List<Map>
        java.util.function.Consumer<List> setter = (List list) -> {
            // Writes a new list of maps, and every element must be a TalentNode or the cast
            // throws. id, name, x, y, iconValue, iconType, shape and connectedNodeIds are always
            // written; the other fields are written only when they differ from a baseline, which
            // keeps the stored maps small.
            List<Map<String, Object>> result = new ArrayList<>();
            for (Object item : list) {
                org.com.bunkercore.screen.talent.TalentNode node = (org.com.bunkercore.screen.talent.TalentNode) item;
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("id", node.getId());
                map.put("name", node.getName());
                map.put("x", node.getX());
                map.put("y", node.getY());
                map.put("iconValue", node.getIconValue() != null ? node.getIconValue() : "minecraft:air");
                map.put("iconType", node.getIconType().name());
                map.put("shape", node.getShape());
                if (node.getHoverTitle() != null && !node.getHoverTitle().isEmpty()) {
                    map.put("hoverTitle", node.getHoverTitle());
                }
                if (!node.getHoverDescription().isEmpty()) {
                    map.put("hoverDescription", new ArrayList<>(node.getHoverDescription()));
                }
                if (node.getParticleEffect() != null && !node.getParticleEffect().isEmpty()) {
                    map.put("particleEffect", node.getParticleEffect());
                }
                if (node.isActivated()) {
                    map.put("activated", true);
                }
                if (node.getJumpTargetId() != null && !node.getJumpTargetId().isEmpty()) {
                    map.put("jumpTargetId", node.getJumpTargetId());
                }
                if (node.getCallbackId() != null && !node.getCallbackId().isEmpty()) {
                    map.put("callbackId", node.getCallbackId());
                }
                map.put("connectedNodeIds", new ArrayList<>(node.getConnectedNodeIds()));
                // Fields equal to these values are left out: size 40, fontScale 1 and itemCount 1,
                // zero colors, cost and rotation, non-positive title heights, false flags, and
                // null or empty strings and lists.
                if (node.getSize() != 40.0f) {
                    map.put("size", node.getSize());
                }
                if (node.getFillColor() != 0) {
                    map.put("fillColor", node.getFillColor());
                }
                if (node.getBorderColor() != 0) {
                    map.put("borderColor", node.getBorderColor());
                }
                if (node.getCost() != 0) {
                    map.put("cost", node.getCost());
                }
                if (!node.getInputNodeIds().isEmpty()) {
                    map.put("inputNodeIds", new ArrayList<>(node.getInputNodeIds()));
                }
                if (node.isEntryNode()) {
                    map.put("entryNode", true);
                }
                if (node.getNodeType() != null && !node.getNodeType().isEmpty()) {
                    map.put("nodeType", node.getNodeType());
                }
                if (node.getNodeMode() != null && !node.getNodeMode().isEmpty()) {
                    map.put("nodeMode", node.getNodeMode());
                }
                if (node.getTitleHeight() > 0) {
                    map.put("titleHeight", node.getTitleHeight());
                }
                if (node.getRotation() != 0) {
                    map.put("rotation", node.getRotation());
                }
                if (node.isTitleNoBackground()) {
                    map.put("titleNoBackground", true);
                }
                if (node.isTitleNoBorder()) {
                    map.put("titleNoBorder", true);
                }
                if (node.getFontScale() != 1.0f) {
                    map.put("fontScale", node.getFontScale());
                }
                if (node.getImageMode() != null && !node.getImageMode().isEmpty()) {
                    map.put("imageMode", node.getImageMode());
                }
                if (node.getItemMode() != null && !node.getItemMode().isEmpty()) {
                    map.put("itemMode", node.getItemMode());
                }
                if (node.getItemCount() != 1) {
                    map.put("itemCount", node.getItemCount());
                }
                if (node.getEntityId() != null && !node.getEntityId().isEmpty()) {
                    map.put("entityId", node.getEntityId());
                }
                // Cost bindings are converted back into {componentId, amount} maps, the same shape
                // the getter reads.
                if (!node.getCostBindings().isEmpty()) {
                    List<Map<String, Object>> costList = new ArrayList<>();
                    for (org.com.bunkercore.talent.TalentCostBinding cb : node.getCostBindings()) {
                        Map<String, Object> cbMap = new LinkedHashMap<>();
                        cbMap.put("componentId", cb.getComponentId());
                        cbMap.put("amount", cb.getAmount());
                        costList.add(cbMap);
                    }
                    map.put("costBindings", costList);
                }

                result.add(map);
            }
            holder.set(result);
        };
        return new TalentTreeEntry(label, (Supplier) getter, (java.util.function.Consumer) setter);
    }

    private static ConfigEntry createButton(Component label, StructureEntry entryDef) {
        // The button text defaults to "Execute"; callbackId and buttonStyle are optional.
        String buttonText = entryDef.getMetaString("buttonText", "Execute");
        String callbackId = entryDef.getMetaString("callbackId", null);
        String styleStr = entryDef.getMetaString("buttonStyle", null);

        // The callback is looked up in PackerRegistry on every click rather than at build time, so
        // a callback registered after the screen is built is still found. A missing id or an
        // unregistered callback makes the click do nothing.
        Runnable action = () -> {
            if (callbackId != null) {
                Runnable callback = PackerRegistry.getInstance().getButtonCallback(callbackId);
                if (callback != null) {
                    callback.run();
                }
            }
        };

        // Only outline and danger, compared ignoring case, change the style; any other value
        // leaves the ButtonEntry default.
        ButtonEntry entry = new ButtonEntry(label, buttonText, action);

        // 应用样式
        if ("outline".equalsIgnoreCase(styleStr)) {
            entry.setStyle(ButtonEntry.ButtonStyle.OUTLINE);
        } else if ("danger".equalsIgnoreCase(styleStr)) {
            entry.setStyle(ButtonEntry.ButtonStyle.DANGER);
        }

        // 可选：按钮宽度和高度
        int buttonWidth = entryDef.getMetaInt("buttonWidth", -1);
        // The -1 default, like any non-positive width or height, skips the setter and keeps the
        // entry's own size.
        if (buttonWidth > 0) {
            entry.setButtonWidth(buttonWidth);
        }

        int buttonHeight = entryDef.getMetaInt("buttonHeight", -1);
        if (buttonHeight > 0) {
            entry.setButtonHeight(buttonHeight);
        }

        return entry;
    }

    /**
     * 创建折叠组条目
     * 需要特殊的defaults和values处理：在values中创建子Map
     */
    private static ConfigEntry createCollapsibleGroup(Component label, PackerRegistry.ValueHolder holder, StructureEntry se) {
        // The group's own value is a nested map, and each child reads and writes a key inside it.
        CollapsibleGroupEntry group = new CollapsibleGroupEntry(label);

        // 设置默认折叠状态
        Object defaultCollapsed = se.getMeta("defaultCollapsed");
        // Only a Boolean true collapses the group by default; anything else, including the string
        // "true", starts expanded.
        if (defaultCollapsed instanceof Boolean && (Boolean) defaultCollapsed) {
            group.collapsedByDefault();
        } else {
            group.expandedByDefault();
        }

        // 获取子条目metadata
        Object childrenObj = se.getMeta("children");
        // Without a children list the group is returned empty, and no nested map is created in the
        // values.
        if (!(childrenObj instanceof List)) {
            return group;
        }

        // 在values中获取或创建子Map
        Object existing = holder.get();
        Map<String, Object> values;
        // An existing nested map is reused so stored child values survive. Otherwise a new map is
        // created and stored first, so the child holders and the restore path checks see a real
        // map.
        if (existing instanceof Map) {
            values = (Map<String, Object>) existing;
        } else {
            values = new LinkedHashMap<>();
            holder.set(values);
        }

        // 为每个子条目创建ValueHolder并添加
        List<?> children = (List<?>) childrenObj;

        for (Object childObj : children) {
            if (childObj instanceof StructureEntry) {
                StructureEntry childEntry = (StructureEntry) childObj;
                // Child holders point at the nested map and also receive the group's key path,
                // which bindRestoreAction walks from the root values; children that are not
                // StructureEntry objects are ignored.
                PackerRegistry.ValueHolder childHolder = new PackerRegistry.ValueHolder(values, childEntry.getKey(), holder.getKeyPath());

                ConfigEntry childConfigEntry = createEntry(childEntry, childHolder);
                if (childConfigEntry != null) {
                    applyDescription(childConfigEntry, childEntry);
                    group.addEntry(childConfigEntry);
                }
            }
        }

        return group;
    }

    /**
     * 创建动态分组列表条目
     * 每个元素自带Map存储
     * 使用IdentityHashMap建立组件→Map的映射
     */
    private static ConfigEntry createDynamicGroup(Component label, PackerRegistry.ValueHolder holder, StructureEntry entryDef) {
        // 获取子模板
        Object childTemplateObj = entryDef.getMeta("childTemplate");
        // The child template is the list of StructureEntry objects in the childTemplate metadata;
        // other items are dropped, and a missing template yields elements with no fields.
        List<StructureEntry> template = new ArrayList<>();
        if (childTemplateObj instanceof List) {
            List<?> templateList = (List<?>) childTemplateObj;
            for (Object next : templateList) {
                if (next instanceof StructureEntry) {
                    StructureEntry structureEntry = (StructureEntry) next;
                    template.add(structureEntry);
                }
            }
        }

        // groupDataMap below is an IdentityHashMap, so each group widget maps to its own element
        // map by reference, independent of any equals the entry class defines.
        final List<StructureEntry> finalTemplate = template;

        // 每个group组件→自身Map的映射，用于插入和移除时查找
        Map<CollapsibleGroupEntry, Map<String, Object>> groupDataMap = new IdentityHashMap<>();

        // 获取/转换persisted存储List
        // Map模式 → 转换为List模式
        List<Map<String, Object>> persistedList;
        // Stored data is normalized to a list of element maps held by the holder. A list is used
        // in place. A map is replaced by a list of its map values in the map's iteration order,
        // dropping values that are not maps. Anything else becomes an empty list.
        Object existing = holder.get();
        if (existing instanceof List) {
            persistedList = (List<Map<String, Object>>) existing;
        } else if (existing instanceof Map) {
            // Map模式 → 转换为List模式
            Map<?, ?> guidMap = (Map<?, ?>) existing;
            persistedList = new ArrayList<>();
            for (Object value : guidMap.values()) {
                if (value instanceof Map) {
                    persistedList.add((Map<String, Object>) value);
                }
            }
            holder.set(persistedList);
        } else {
            // 其他 → 用空List初始化
            persistedList = new ArrayList<>();
            holder.set(persistedList);
        }
        // All later additions and removals mutate this list, which is the same object the holder
        // stored in the values.
        final List<Map<String, Object>> finalListTarget = persistedList;

        // UI组件工厂：创建元素UI组件，每个元素独立分配Map
        Supplier<ConfigEntry> groupFactory = () -> {
            // Each new element gets its own empty map; the child createEntry calls then fill
            // template defaults into it, so the element starts out holding default values.
            Map<String, Object> elementData = new LinkedHashMap<>();

            CollapsibleGroupEntry group = new CollapsibleGroupEntry(label);
            group.expandedByDefault();

            for (StructureEntry childTemplate : finalTemplate) {
                PackerRegistry.ValueHolder childHolder = new PackerRegistry.ValueHolder(elementData, childTemplate.getKey());

                ConfigEntry childConfigEntry = createEntry(childTemplate, childHolder);
                if (childConfigEntry != null) {
                    applyDescription(childConfigEntry, childTemplate);
                    // Bound after createEntry so that the element-field restore is the action set
                    // last for this child.
                    bindElementFieldRestore(childConfigEntry, childTemplate, elementData);
                    group.addEntry(childConfigEntry);
                }
            }

            // 记录映射关系
            groupDataMap.put(group, elementData);
            // The new element's map is recorded against its widget and appended to the persisted
            // list as soon as the factory runs, not at some later save step.
            finalListTarget.add(elementData);
            return group;
        };

        // A templateId naming a registered dynamic group factory replaces the built-in factory;
        // elements that factory creates are neither added to the persisted list nor tracked in
        // groupDataMap by this method.
        String registryKey = entryDef.getMetaString("templateId", null);
        if (registryKey != null) {
            Supplier<ConfigEntry> registeredFactory = PackerRegistry.getInstance().getDynamicGroupFactory(registryKey);
            if (registeredFactory != null) {
                groupFactory = registeredFactory;
            }
        }

        DynamicGroupEntry dynamicGroup = new DynamicGroupEntry(label, groupFactory);

        // allowAdd changes the entry only when the metadata holds a Boolean.
        Object allowAdd = entryDef.getMeta("allowAdd");
        if (allowAdd instanceof Boolean) {
            dynamicGroup.setAllowAdd((Boolean) allowAdd);
        }

        // 从初始persisted列表重建已有子条目
        for (Map<String, Object> elementData : finalListTarget) {
            CollapsibleGroupEntry group = new CollapsibleGroupEntry(label);
            // Existing elements get lazy children, so their fields are built only when the group
            // asks for them. deferBuild re-installs this build's restore context at that time, so
            // bindRestoreAction and bindElementFieldRestore still see the values, the defaults and
            // the rebuild callback.
            group.setLazyChildren(deferBuild(() -> {
                for (StructureEntry childTemplate : finalTemplate) {
                    PackerRegistry.ValueHolder childHolder = new PackerRegistry.ValueHolder(elementData, childTemplate.getKey());
                    ConfigEntry childConfigEntry = createEntry(childTemplate, childHolder);
                    if (childConfigEntry != null) {
                        applyDescription(childConfigEntry, childTemplate);
                        bindElementFieldRestore(childConfigEntry, childTemplate, elementData);
                        group.addEntry(childConfigEntry);
                    }
                }
            }));

            // Tracked so the removal callback can find this element's map.
            groupDataMap.put(group, elementData);
            dynamicGroup.addInitialChild(group);
        }

        // 删除回调：从persisted列表中移除该组件对应的Map（按引用匹配）
        dynamicGroup.setOnEntryRemoved(removedEntry -> {
            // Removal looks up the widget by identity; a widget that was never tracked is ignored.
            Map<String, Object> removedData = groupDataMap.remove(removedEntry);
            if (removedData != null) {
                // The list is filtered by reference: with two elements whose maps are both {},
                // only the removed widget's own map is deleted, which equals-based removal could
                // not guarantee.
                finalListTarget.removeIf(data -> data == removedData);
            }
        });

        return dynamicGroup;
    }

    /**
     * 应用描述到配置条目
     */
    private static void applyDescription(ConfigEntry entry, StructureEntry se) {
        // Only a non-empty description metadata string becomes the hover remark.
        String description = se.getMetaString("description", null);
        if (description != null && !description.isEmpty()) {
            entry.setHoverRemark(description);
        }
    }

    /**
     * 安全转换为Number
     */
    private static Number toNumber(Object value, NumberEntry.NumberType type) {
        // A missing value reads as Integer 0 regardless of the requested type.
        if (value == null) {
            return 0;
        }
        // Numbers are converted to the requested type, truncating where needed: 2.7 gives 2 as INT
        // and 2L as LONG.
        if (value instanceof Number) {
            Number num = (Number) value;
            switch (type) {
                case INT: return num.intValue();
                case DOUBLE: return num.doubleValue();
                case FLOAT: return num.floatValue();
                case LONG: return num.longValue();
            }
        }
        // 尝试字符串转换
        try {
            // Other values are parsed from their string form with the matching parser; "3.5" for
            // INT throws and ends up as 0, while "3" for DOUBLE gives 3.0.
            String str = value.toString();
            switch (type) {
                case INT: return Integer.parseInt(str);
                case DOUBLE: return Double.parseDouble(str);
                case FLOAT: return Float.parseFloat(str);
                case LONG: return Long.parseLong(str);
            }
        } catch (Exception e) {
            // Any parse failure yields Integer 0 instead of propagating the exception.
            return 0;
        }
        return 0;
    }
}
