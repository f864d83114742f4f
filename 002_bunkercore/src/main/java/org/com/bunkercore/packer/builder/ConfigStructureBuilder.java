/*
 * Builds a ConfigStructure through chained calls that collect typed field entries into named
 * groups. Each add method first makes sure a group is open, then creates a StructureEntry from a
 * widget type string, a label and a default value. It attaches extra settings through putMeta and
 * appends the entry to the open group. Closed groups wait in a local list and are handed to the
 * structure only when build() runs, in the order they were closed. Every public method except
 * create and build returns the same builder, so one builder fills exactly one structure.
 */
package org.com.bunkercore.packer.builder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.com.bunkercore.packer.model.ConfigStructure;
import org.com.bunkercore.packer.model.StructureEntry;
import org.com.bunkercore.packer.model.StructureGroup;

/**
 * 配置结构建造者 — 链式API构建 ConfigStructure。
 * 
 * <pre>
 * ConfigStructure structure = ConfigStructureBuilder.create("my-weapon", "mymod")
 *     .name("超级武器")
 *     .description("一把强大的武器")
 *     .startGroup("基础设置")
 *         .addInt("damage", "伤害", 100, 0, 999)
 *         .addString("name", "武器名称", "Super Sword")
 *         .addBoolean("unbreakable", "不可破坏", false)
 *         .addColor("color", "武器颜色", 0xFFAA00)
 *     .endGroup()
 *     .build();
 * </pre>
 */
public class ConfigStructureBuilder {

    /**
     * The single structure this builder fills. It is created in the constructor and returned as-is
     * by build(), so name and description changes apply directly to it.
     */
    private final ConfigStructure structure;
    /**
     * Group that receives new entries. Null means no group is open; the next add method then opens
     * a fallback group through ensureGroup.
     */
    private StructureGroup currentGroup;
    /**
     * Groups already closed, in closing order. They reach the structure only inside build(), so
     * nothing added here is visible on the structure before then.
     */
    private final List<StructureGroup> groups = new ArrayList<>();

    private ConfigStructureBuilder(String id, String modId) {
        // The id is passed twice along with an empty string. Until name() or description() are
        // called, the structure carries only these constructor values.
        this.structure = new ConfigStructure(id, modId, id, "");
    }

    /** 创建结构构建器 */
    public static ConfigStructureBuilder create(String id, String modId) {
        // The constructor is private, so this factory is the only way to obtain a builder.
        return new ConfigStructureBuilder(id, modId);
    }

    /** 设置显示名称 */
    public ConfigStructureBuilder name(String name) {
        structure.setName(name);
        return this;
    }

    /** 设置描述 */
    public ConfigStructureBuilder description(String description) {
        structure.setDescription(description);
        return this;
    }

    /** 开始一个分组 */
    public ConfigStructureBuilder startGroup(String groupName) {
        // Opening a group while another is open closes the previous one first, so groups never
        // nest. For example, startGroup("A") followed by startGroup("B") yields A then B as
        // sibling groups.
        if (currentGroup != null) {
            groups.add(currentGroup);
        }
        currentGroup = new StructureGroup(groupName);
        return this;
    }

    /** 结束当前分组 */
    public ConfigStructureBuilder endGroup() {
        // With no open group this does nothing, so a repeated endGroup() cannot add the same group
        // twice.
        if (currentGroup != null) {
            groups.add(currentGroup);
            currentGroup = null;
        }
        return this;
    }

    /** 添加布尔字段 */
    public ConfigStructureBuilder addBoolean(String key, String label, boolean defaultValue) {
        // Delegates with a null description, which is still handed to putMeta like any other
        // description.
        return addBoolean(key, label, null, defaultValue);
    }

    /** 添加布尔字段（带描述） */
    public ConfigStructureBuilder addBoolean(String key, String label, String description, boolean defaultValue) {
        // Every add method starts with this call, so entries added before any startGroup, or after
        // endGroup, land in a fallback group instead of hitting a null group.
        ensureGroup();
        currentGroup.addEntry(new StructureEntry(key, "boolean", label, defaultValue)
                .putMeta("description", description));
        return this;
    }

    /** 添加整数字段 */
    public ConfigStructureBuilder addInt(String key, String label, int defaultValue, int min, int max) {
        // The short form uses a step of 1.
        return addInt(key, label, null, defaultValue, min, max, 1);
    }

    /** 添加整数字段（带描述和步长） */
    public ConfigStructureBuilder addInt(String key, String label, String description, int defaultValue, int min, int max, int step) {
        ensureGroup();
        // min, max and step are stored only as metadata; the default value is not checked against
        // them. addInt("x", "X", 500, 0, 100) stores 500 unchanged.
        currentGroup.addEntry(new StructureEntry(key, "int", label, defaultValue)
                .putMeta("min", min).putMeta("max", max).putMeta("step", step)
                .putMeta("description", description));
        return this;
    }

    /** 添加双精度浮点字段 */
    public ConfigStructureBuilder addDouble(String key, String label, double defaultValue, double min, double max) {
        // The short form uses a step of 0.1.
        return addDouble(key, label, null, defaultValue, min, max, 0.1);
    }

    /** 添加双精度浮点字段（带描述和步长） */
    public ConfigStructureBuilder addDouble(String key, String label, String description, double defaultValue, double min, double max, double step) {
        ensureGroup();
        // Same layout as the int entry, but the values are boxed as Double and the type string is
        // "double".
        currentGroup.addEntry(new StructureEntry(key, "double", label, defaultValue)
                .putMeta("min", min).putMeta("max", max).putMeta("step", step)
                .putMeta("description", description));
        return this;
    }

    /** 添加单精度浮点字段 */
    public ConfigStructureBuilder addFloat(String key, String label, float defaultValue, float min, float max) {
        // The short form uses a step of 0.1f, so the float overload receives a float rather than a
        // double.
        return addFloat(key, label, null, defaultValue, min, max, 0.1f);
    }

    /** 添加单精度浮点字段（带描述和步长） */
    public ConfigStructureBuilder addFloat(String key, String label, String description, float defaultValue, float min, float max, float step) {
        ensureGroup();
        currentGroup.addEntry(new StructureEntry(key, "float", label, defaultValue)
                .putMeta("min", min).putMeta("max", max).putMeta("step", step)
                .putMeta("description", description));
        return this;
    }

    /** 添加长整数字段 */
    public ConfigStructureBuilder addLong(String key, String label, long defaultValue, long min, long max) {
        // The short form uses a step of 1L.
        return addLong(key, label, null, defaultValue, min, max, 1L);
    }

    /** 添加长整数字段（带描述和步长） */
    public ConfigStructureBuilder addLong(String key, String label, String description, long defaultValue, long min, long max, long step) {
        ensureGroup();
        // Same metadata keys as the other numeric fields, under the type string "long".
        currentGroup.addEntry(new StructureEntry(key, "long", label, defaultValue)
                .putMeta("min", min).putMeta("max", max).putMeta("step", step)
                .putMeta("description", description));
        return this;
    }

    /** 添加字符串字段 */
    public ConfigStructureBuilder addString(String key, String label, String defaultValue) {
        return addString(key, label, null, defaultValue);
    }

    /** 添加字符串字段（带描述） */
    public ConfigStructureBuilder addString(String key, String label, String description, String defaultValue) {
        ensureGroup();
        currentGroup.addEntry(new StructureEntry(key, "string", label, defaultValue)
                .putMeta("description", description));
        return this;
    }

    /** 添加文本枚举字段（从静态列表中选择） */
    public ConfigStructureBuilder addTextEnum(String key, String label, String defaultValue, List<String> options) {
        return addTextEnum(key, label, null, defaultValue, options);
    }

    /** 添加文本枚举字段（带描述） */
    public ConfigStructureBuilder addTextEnum(String key, String label, String description, String defaultValue, List<String> options) {
        ensureGroup();
        // The options are copied into a new ArrayList, so later changes to the caller's list do
        // not reach this entry. A null options list makes the ArrayList constructor throw
        // NullPointerException.
        currentGroup.addEntry(new StructureEntry(key, "text_enum", label, defaultValue)
                .putMeta("options", new ArrayList<>(options))
                .putMeta("description", description));
        return this;
    }

    /** 添加颜色字段 */
    public ConfigStructureBuilder addColor(String key, String label, int defaultColor) {
        return addColor(key, label, null, defaultColor);
    }

    /** 添加颜色字段（带描述） */
    public ConfigStructureBuilder addColor(String key, String label, String description, int defaultColor) {
        // Alpha is allowed unless the caller picks the five-argument overload.
        return addColor(key, label, description, defaultColor, true);
    }

    /** 添加颜色字段（带描述和透明度开关） */
    public ConfigStructureBuilder addColor(String key, String label, String description, int defaultColor, boolean allowAlpha) {
        ensureGroup();
        // The color default is kept as a plain int; 0xFFAA00, for instance, is stored as 16755200.
        // The "alpha" key is always written, unlike the optional keys of item fields.
        currentGroup.addEntry(new StructureEntry(key, "color", label, defaultColor)
                .putMeta("description", description)
                .putMeta("alpha", allowAlpha));
        return this;
    }

    /** 添加物品字段 */
    public ConfigStructureBuilder addItem(String key, String label, String defaultMaterial) {
        return addItem(key, label, null, defaultMaterial);
    }

    /** 添加物品字段（带描述） */
    public ConfigStructureBuilder addItem(String key, String label, String description, String defaultMaterial) {
        // A null style and zero counts mean none of the optional popup keys are written for this
        // entry.
        return addItem(key, label, description, defaultMaterial, null, 0, 0, 0);
    }

    /** 添加物品字段（带弹窗配置） */
    public ConfigStructureBuilder addItem(String key, String label, String description, String defaultMaterial,
                                           String popupStyle, int columns, int slotSize, int maxVisibleRows) {
        ensureGroup();
        StructureEntry entry = new StructureEntry(key, "item", label, defaultMaterial)
                .putMeta("description", description);
        // Optional keys are written only when set: a non-null style and positive counts. Zero or a
        // negative value leaves the key absent; columns = 0, for example, produces no "columns"
        // metadata.
        if (popupStyle != null) entry.putMeta("popupStyle", popupStyle);
        if (columns > 0) entry.putMeta("columns", columns);
        if (slotSize > 0) entry.putMeta("slotSize", slotSize);
        if (maxVisibleRows > 0) entry.putMeta("maxVisibleRows", maxVisibleRows);
        currentGroup.addEntry(entry);
        return this;
    }

    /** 添加实体字段 */
    public ConfigStructureBuilder addEntity(String key, String label, String defaultEntityType) {
        return addEntity(key, label, null, defaultEntityType);
    }

    /** 添加实体字段（带描述） */
    public ConfigStructureBuilder addEntity(String key, String label, String description, String defaultEntityType) {
        ensureGroup();
        // Entity fields store the default entity type as a plain string with only a description.
        currentGroup.addEntry(new StructureEntry(key, "entity", label, defaultEntityType)
                .putMeta("description", description));
        return this;
    }

    /** 添加文本列表 */
    public ConfigStructureBuilder addStringList(String key, String label, List<String> defaultValue) {
        return addStringList(key, label, null, defaultValue);
    }

    /** 添加文本列表（带描述） */
    public ConfigStructureBuilder addStringList(String key, String label, String description, List<String> defaultValue) {
        ensureGroup();
        // The default list is copied, and null becomes an empty list, so this entry's default
        // value is never null.
        currentGroup.addEntry(new StructureEntry(key, "string_list", label, defaultValue != null ? new ArrayList<>(defaultValue) : new ArrayList<>())
                .putMeta("description", description));
        return this;
    }

    /** 添加数字列表 */
    public ConfigStructureBuilder addNumberList(String key, String label, List<? extends Number> defaultValue) {
        return addNumberList(key, label, null, defaultValue);
    }

    /** 添加数字列表（带描述） */
    public ConfigStructureBuilder addNumberList(String key, String label, String description, List<? extends Number> defaultValue) {
        ensureGroup();
        // Same copy-or-empty rule as string lists; the elements keep whatever Number subtype the
        // caller supplied.
        currentGroup.addEntry(new StructureEntry(key, "number_list", label, defaultValue != null ? new ArrayList<>(defaultValue) : new ArrayList<>())
                .putMeta("description", description));
        return this;
    }

    /** 添加映射/字典字段 */
    public ConfigStructureBuilder addMap(String key, String label, Map<String, Object> defaultValue) {
        return addMap(key, label, null, defaultValue);
    }

    /** 添加映射/字典字段（带描述） */
    public ConfigStructureBuilder addMap(String key, String label, String description, Map<String, Object> defaultValue) {
        ensureGroup();
        // LinkedHashMap keeps the caller's key order in the copy; a null default becomes an empty
        // map.
        currentGroup.addEntry(new StructureEntry(key, "map", label, defaultValue != null ? new LinkedHashMap<>(defaultValue) : new LinkedHashMap<>())
                .putMeta("description", description));
        return this;
    }

    // ========== 显示样式 ==========

    /** 添加带显示样式的布尔字段 */
    public ConfigStructureBuilder addBoolean(String key, String label, String description, boolean defaultValue, String displayStyle) {
        // This extra boolean overload differs from the four-argument one only by the optional
        // "displayStyle" key, which is written only when non-null.
        ensureGroup();
        StructureEntry entry = new StructureEntry(key, "boolean", label, defaultValue)
                .putMeta("description", description);
        if (displayStyle != null) entry.putMeta("displayStyle", displayStyle);
        currentGroup.addEntry(entry);
        return this;
    }

    // ========== 核心字段类型 ==========

    /** 添加整数范围字段 */
    public ConfigStructureBuilder addIntRange(String key, String label, int defaultMin, int defaultMax, int min, int max) {
        // The short form uses a step of 1.
        return addIntRange(key, label, null, defaultMin, defaultMax, min, max, 1);
    }

    /** 添加整数范围字段（带描述和步长） */
    public ConfigStructureBuilder addIntRange(String key, String label, String description, int defaultMin, int defaultMax, int min, int max, int step) {
        ensureGroup();
        // The default value is a two-key map whose min key comes before max. defaultMin 5 and
        // defaultMax 10 give {min=5, max=10}. The metadata min and max hold the allowed bounds
        // instead.
        Map<String, Integer> defaultValue = new LinkedHashMap<>();
        defaultValue.put("min", defaultMin);
        defaultValue.put("max", defaultMax);
        // The type string stays "int"; only the "mode" = "range" metadata marks this entry as a
        // range. This method does not check that defaultMin is at most defaultMax.
        currentGroup.addEntry(new StructureEntry(key, "int", label, defaultValue)
                .putMeta("description", description)
                .putMeta("min", min).putMeta("max", max).putMeta("step", step)
                .putMeta("mode", "range"));
        return this;
    }

    /** 添加浮点范围字段 */
    public ConfigStructureBuilder addDoubleRange(String key, String label, double defaultMin, double defaultMax, double min, double max) {
        // The short form uses a step of 0.1.
        return addDoubleRange(key, label, null, defaultMin, defaultMax, min, max, 0.1);
    }

    /** 添加浮点范围字段（带描述和步长） */
    public ConfigStructureBuilder addDoubleRange(String key, String label, String description, double defaultMin, double defaultMax, double min, double max, double step) {
        ensureGroup();
        // Double version of the range field: a {min, max} default map under type "double", marked
        // with "mode" = "range".
        Map<String, Double> defaultValue = new LinkedHashMap<>();
        defaultValue.put("min", defaultMin);
        defaultValue.put("max", defaultMax);
        currentGroup.addEntry(new StructureEntry(key, "double", label, defaultValue)
                .putMeta("description", description)
                .putMeta("min", min).putMeta("max", max).putMeta("step", step)
                .putMeta("mode", "range"));
        return this;
    }

    /** 添加维度字段 */
    public ConfigStructureBuilder addDimension(String key, String label, String defaultValue) {
        return addDimension(key, label, null, defaultValue);
    }

    /** 添加维度字段（带描述） */
    public ConfigStructureBuilder addDimension(String key, String label, String description, String defaultValue) {
        ensureGroup();
        // The dimension default is kept as a plain string.
        currentGroup.addEntry(new StructureEntry(key, "dimension", label, defaultValue)
                .putMeta("description", description));
        return this;
    }

    /** 添加通用枚举字段 */
    public ConfigStructureBuilder addEnum(String key, String label, String enumClassName, String defaultValue) {
        return addEnum(key, label, null, enumClassName, defaultValue);
    }

    /** 添加通用枚举字段（带描述） */
    public ConfigStructureBuilder addEnum(String key, String label, String description, String enumClassName, String defaultValue) {
        ensureGroup();
        // The enum is identified only by its class name, stored as a metadata string; nothing here
        // loads or checks that class.
        currentGroup.addEntry(new StructureEntry(key, "enum", label, defaultValue)
                .putMeta("description", description)
                .putMeta("className", enumClassName));
        return this;
    }

    /** 添加实体属性字段 */
    public ConfigStructureBuilder addEntityAttribute(String key, String label) {
        // The short form uses the non-extended type and no description.
        return addEntityAttribute(key, label, null, false);
    }

    /** 添加实体属性字段（带描述和扩展模式） */
    public ConfigStructureBuilder addEntityAttribute(String key, String label, String description, boolean extended) {
        ensureGroup();
        // The extended flag only switches the type string between the plain and the "_ex" variant;
        // the default map is the same either way.
        String type = extended ? "entity_attribute_ex" : "entity_attribute";
        // A fresh map is built on every call, so entries never share a default map. Its four keys
        // always appear in this fixed order.
        Map<String, Double> defaultValue = new LinkedHashMap<>();
        defaultValue.put("generic.max_health", 20.0);
        defaultValue.put("generic.attack_damage", 2.0);
        defaultValue.put("generic.armor", 0.0);
        defaultValue.put("generic.movement_speed", 0.25);
        currentGroup.addEntry(new StructureEntry(key, type, label, defaultValue)
                .putMeta("description", description));
        return this;
    }

    /** 添加实体护甲字段 */
    public ConfigStructureBuilder addEntityArmor(String key, String label) {
        return addEntityArmor(key, label, null, false);
    }

    /** 添加实体护甲字段（带描述和扩展模式） */
    public ConfigStructureBuilder addEntityArmor(String key, String label, String description, boolean extended) {
        ensureGroup();
        String type = extended ? "entity_armor_ex" : "entity_armor";
        // Armor fields start from an empty map in both the plain and the extended variant.
        currentGroup.addEntry(new StructureEntry(key, type, label, new LinkedHashMap<>())
                .putMeta("description", description));
        return this;
    }

    /** 添加玩家字段 */
    public ConfigStructureBuilder addPlayer(String key, String label, String defaultValue) {
        // Zero layout values mean no columns, slotSize or maxVisibleRows keys are written.
        return addPlayer(key, label, null, defaultValue, 0, 0, 0);
    }

    /** 添加玩家字段（带描述和布局配置） */
    public ConfigStructureBuilder addPlayer(String key, String label, String description, String defaultValue,
                                             int columns, int slotSize, int maxVisibleRows) {
        ensureGroup();
        StructureEntry entry = new StructureEntry(key, "player", label, defaultValue)
                .putMeta("description", description);
        // Same positive-only rule as item fields, but player fields take no popup style.
        if (columns > 0) entry.putMeta("columns", columns);
        if (slotSize > 0) entry.putMeta("slotSize", slotSize);
        if (maxVisibleRows > 0) entry.putMeta("maxVisibleRows", maxVisibleRows);
        currentGroup.addEntry(entry);
        return this;
    }

    // ========== 复合交互字段 ==========

    /** 添加天赋树字段 */
    public ConfigStructureBuilder addTalentTree(String key, String label) {
        return addTalentTree(key, label, null);
    }

    /** 添加天赋树字段（带描述） */
    public ConfigStructureBuilder addTalentTree(String key, String label, String description) {
        ensureGroup();
        // A talent tree starts from an empty list.
        currentGroup.addEntry(new StructureEntry(key, "talent_tree", label, new ArrayList<>())
                .putMeta("description", description));
        return this;
    }

    /** 添加节点编辑器字段 */
    public ConfigStructureBuilder addNodeEditor(String key, String label) {
        return addNodeEditor(key, label, null);
    }

    /** 添加节点编辑器字段（带描述） */
    public ConfigStructureBuilder addNodeEditor(String key, String label, String description) {
        ensureGroup();
        // Node editor entries carry a null default value.
        currentGroup.addEntry(new StructureEntry(key, "node_editor", label, null)
                .putMeta("description", description));
        return this;
    }

    /** 添加按钮字段 */
    public ConfigStructureBuilder addButton(String key, String label, String buttonText, String callbackId) {
        return addButton(key, label, null, buttonText, callbackId, null);
    }

    /** 添加按钮字段（带描述和样式） */
    public ConfigStructureBuilder addButton(String key, String label, String description, String buttonText, String callbackId, String buttonStyle) {
        ensureGroup();
        // Buttons carry a null default. buttonText and callbackId are always written, even when
        // null, while buttonStyle is written only when non-null.
        StructureEntry entry = new StructureEntry(key, "button", label, null)
                .putMeta("description", description)
                .putMeta("buttonText", buttonText)
                .putMeta("callbackId", callbackId);
        if (buttonStyle != null) entry.putMeta("buttonStyle", buttonStyle);
        currentGroup.addEntry(entry);
        return this;
    }

    // ========== 复合容器字段 ==========

    /** 添加折叠分组字段 */
    public ConfigStructureBuilder addCollapsibleGroup(String key, String label, List<StructureEntry> children) {
        // The short form leaves the group expanded by default and has no description.
        return addCollapsibleGroup(key, label, null, false, children);
    }

    /** 添加折叠分组字段（带描述和默认折叠） */
    public ConfigStructureBuilder addCollapsibleGroup(String key, String label, String description, boolean defaultCollapsed, List<StructureEntry> children) {
        ensureGroup();
        // The children list is passed as given rather than copied here; a null list becomes an
        // empty one.
        currentGroup.addEntry(new StructureEntry(key, "collapsible_group", label, new LinkedHashMap<>())
                .putMeta("description", description)
                .putMeta("defaultCollapsed", defaultCollapsed)
                .putMeta("children", children != null ? children : new ArrayList<>()));
        return this;
    }

    /** 添加动态分组字段 */
    public ConfigStructureBuilder addDynamicGroup(String key, String label, String description, List<StructureEntry> childTemplate, String templateId) {
        // This overload writes both allowAdd and allowRemove as true and stores the child
        // template, or an empty list when it is null.
        ensureGroup();
        currentGroup.addEntry(new StructureEntry(key, "dynamic_group", label, new ArrayList<>())
                .putMeta("description", description)
                .putMeta("templateId", templateId)
                .putMeta("allowAdd", true)
                .putMeta("allowRemove", true)
                .putMeta("childTemplate", childTemplate != null ? childTemplate : new ArrayList<>()));
        return this;
    }

    /** 添加动态分组字段（按模板） */
    public ConfigStructureBuilder addDynamicGroup(String key, String label, String templateId) {
        // With arguments (String, String, null, String, boolean), this call resolves to the
        // allowAddRemove overload below, not to the child-template one.
        return addDynamicGroup(key, label, null, templateId, true);
    }

    /** 添加动态分组字段（带描述和允许添加控制） */
    public ConfigStructureBuilder addDynamicGroup(String key, String label, String description, String templateId, boolean allowAddRemove) {
        ensureGroup();
        // Only allowAdd is written here, so entries made this way have no allowRemove or
        // childTemplate keys.
        currentGroup.addEntry(new StructureEntry(key, "dynamic_group", label, new ArrayList<>())
                .putMeta("description", description)
                .putMeta("templateId", templateId)
                .putMeta("allowAdd", allowAddRemove));
        return this;
    }

    /** 添加自定义类型字段 */
    public ConfigStructureBuilder addCustom(String key, String widgetType, String label, Object defaultValue) {
        return addCustom(key, widgetType, label, null, defaultValue);
    }

    /** 添加自定义类型字段（带描述） */
    public ConfigStructureBuilder addCustom(String key, String widgetType, String label, String description, Object defaultValue) {
        ensureGroup();
        // The caller's widgetType becomes the type string unchanged, so any type name is accepted
        // here.
        currentGroup.addEntry(new StructureEntry(key, widgetType, label, defaultValue)
                .putMeta("description", description));
        return this;
    }

    /** 构建并返回 ConfigStructure */
    public ConfigStructure build() {
        // An open group is closed here, so calling endGroup() before build() is optional.
        if (currentGroup != null) {
            groups.add(currentGroup);
            currentGroup = null;
        }
        // Groups reach the structure in closing order, which is also the order they were started.
        for (StructureGroup group : groups) {
            structure.addGroup(group);
        }
        return structure;
    }

    /**
     * Creates the fallback group lazily. Entries then keep going into it until startGroup or
     * endGroup. An add after endGroup opens another fallback group with the same name, so a
     * structure can hold several such groups.
     */
    private void ensureGroup() {
        if (currentGroup == null) {
            currentGroup = new StructureGroup("通用设置");
        }
    }
}
