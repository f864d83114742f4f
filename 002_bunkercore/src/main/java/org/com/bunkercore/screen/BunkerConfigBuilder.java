/*
 * Collects configuration groups and their entries through a fluent API and hands them to a
 * BunkerConfigScreen. startGroup and addGroup append ConfigGroupBuilder instances in call order.
 * Every shortcut add method on this class forwards to whichever group is last, creating a default
 * group first when there is none. Objects registered with bindConfigObject go to the screen along
 * with the group list and the page size. build also fills a separate paged container with one page
 * per group, which getPagedContainer returns afterwards; before build it returns null.
 */
package org.com.bunkercore.screen;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

import org.com.bunkercore.screen.container.ConfigOptionPagedContainer;
import org.com.bunkercore.screen.entry.BooleanEntry;
import org.com.bunkercore.screen.entry.CollapsibleGroupEntry;
import org.com.bunkercore.screen.entry.ConfigEntry;
import org.com.bunkercore.screen.entry.DynamicListEntry;
import org.com.bunkercore.screen.entry.ItemSelectEntry;
import org.com.bunkercore.screen.style.ComponentStyle;

/**
 * 配置管理构建器
 * 流式 API，用于构建和管理配置界面
 */
public class BunkerConfigBuilder {
    private final Component title;
    private final List<ConfigGroupBuilder> groupBuilders = new ArrayList<>();
    /**
     * Handed to the screen, which passes each object to ConfigManager.saveConfig after the entries
     * are saved.
     */
    private final List<Object> targetConfigsToSave = new ArrayList<>();
    /**
     * Stays null until build runs, and is rebuilt from scratch on every build call.
     */
    private ConfigOptionPagedContainer pagedContainerCache;
    private int itemsPerPage = 5;

    private BunkerConfigBuilder(Component title) {
        this.title = title;
    }

    /**
     * 创建一个新的Builder
     */
    public static BunkerConfigBuilder create(Component title) {
        return new BunkerConfigBuilder(title);
    }

    public BunkerConfigBuilder bindConfigObject(Object config) {
        // Null is ignored, and an object already in the list (by equals) is not added again, so
        // each object is written once per save.
        if (config != null && !targetConfigsToSave.contains(config)) {
            targetConfigsToSave.add(config);
        }
        return this;
    }

    /**
     * 设置每页显示的条目数
     */
    public BunkerConfigBuilder setItemsPerPage(int itemsPerPage) {
        // 至少设置 1 个条目
        this.itemsPerPage = Math.max(1, itemsPerPage);
        return this;
    }

    /**
     * 开启一个新的配置组
     */
    public ConfigGroupBuilder startGroup(Component groupName) {
        // Returns the group builder rather than this, so chained calls continue on the group.
        // Because the group is registered at once, later shortcut adds on this builder also land
        // in it, since it is now last.
        ConfigGroupBuilder builder = new ConfigGroupBuilder(groupName, this);
        groupBuilders.add(builder);
        return builder;
    }

    /**
     * 开启一个新的配置组 (流式)
     */
    public BunkerConfigBuilder addGroup(Component groupName, Consumer<ConfigGroupBuilder> configurator) {
        // The configurator runs before the group is appended. Inside the callback this group is
        // not yet last, so shortcut calls made there on the outer builder go to the previous
        // group, or to a newly created default group.
        ConfigGroupBuilder builder = new ConfigGroupBuilder(groupName, this);
        configurator.accept(builder);
        groupBuilders.add(builder);
        return this;
    }

    public ConfigOptionPagedContainer getPagedContainer() {
        return pagedContainerCache;
    }

    /**
     * Shortcut adds always target the most recent group. For example, addBoolean, then
     * startGroup(A), then addInt puts the boolean in the default 通用设置 group and the int in A. The
     * default group is created only when the list is empty.
     */
    private ConfigGroupBuilder getOrCreateDefaultGroup() {
        if (groupBuilders.isEmpty()) {
            groupBuilders.add(new ConfigGroupBuilder(Component.m_237113_("通用设置"), this));
        }
        return groupBuilders.get(groupBuilders.size() - 1);
    }

    public BunkerConfigBuilder addBoolean(Component label, Supplier<Boolean> getter, Consumer<Boolean> setter) {
        getOrCreateDefaultGroup().addBoolean(label, getter, setter);
        return this;
    }

    public BunkerConfigBuilder addBoolean(Component label, Supplier<Boolean> getter, Consumer<Boolean> setter, BooleanEntry.DisplayStyle style) {
        getOrCreateDefaultGroup().addBoolean(label, getter, setter, style);
        return this;
    }

    public BunkerConfigBuilder addBoolean(Component label, Supplier<Boolean> getter, Consumer<Boolean> setter, BooleanEntry.DisplayStyle style, Consumer<Boolean> onToggle) {
        getOrCreateDefaultGroup().addBoolean(label, getter, setter, style, onToggle);
        return this;
    }

    public BunkerConfigBuilder addInt(Component label, Supplier<Integer> getter, Consumer<Integer> setter, int min, int max) {
        getOrCreateDefaultGroup().addInt(label, getter, setter, min, max);
        return this;
    }

    public BunkerConfigBuilder addDouble(Component label, Supplier<Double> getter, Consumer<Double> setter, double min, double max) {
        getOrCreateDefaultGroup().addDouble(label, getter, setter, min, max);
        return this;
    }

    public BunkerConfigBuilder addString(Component label, Supplier<String> getter, Consumer<String> setter) {
        getOrCreateDefaultGroup().addString(label, getter, setter);
        return this;
    }

    public <T extends Enum<T>> BunkerConfigBuilder addEnum(Component label, Supplier<T> getter, Consumer<T> setter, Class<T> enumClass) {
        getOrCreateDefaultGroup().addEnum(label, getter, setter, enumClass);
        return this;
    }

    public BunkerConfigBuilder addItemSelect(Component label, Supplier<Item> getter, Consumer<Item> setter) {
        getOrCreateDefaultGroup().addItemSelect(label, getter, setter);
        return this;
    }

    public BunkerConfigBuilder addItemSelect(Component label, Supplier<Item> getter, Consumer<Item> setter, Consumer<ItemSelectEntry> configurator) {
        getOrCreateDefaultGroup().addItemSelect(label, getter, setter, configurator);
        return this;
    }

    public BunkerConfigBuilder addEntitySelect(Component label, Supplier<EntityType<?>> getter, Consumer<EntityType<?>> setter) {
        getOrCreateDefaultGroup().addEntitySelect(label, getter, setter);
        return this;
    }

    public BunkerConfigBuilder addStringList(Component label, Supplier<List<?>> getter, Consumer<List<?>> setter) {
        getOrCreateDefaultGroup().addStringList(label, getter, setter);
        return this;
    }

    public BunkerConfigBuilder addNumberList(Component label, Supplier<List<?>> getter, Consumer<List<?>> setter) {
        getOrCreateDefaultGroup().addNumberList(label, getter, setter);
        return this;
    }

    public BunkerConfigBuilder addDynamicList(Component label, Supplier<List<?>> getter, Consumer<List<?>> setter, DynamicListEntry.ItemType type) {
         getOrCreateDefaultGroup().addDynamicList(label, getter, setter, type);
        return this;
    }

    public BunkerConfigBuilder addCustomEntry(ConfigEntry entry) {
        getOrCreateDefaultGroup().addCustomEntry(entry);
        return this;
    }

    public BunkerConfigBuilder addCollapsibleGroup(Component title, Consumer<CollapsibleGroupEntry> configurator) {
        getOrCreateDefaultGroup().addCollapsibleGroup(title, configurator);
        return this;
    }

    /**
     * Applies only to groups that exist at the time of the call; groups added later keep their own
     * style. A null style changes nothing.
     */
    public BunkerConfigBuilder setStyle(ComponentStyle style) {
        if (style != null) {
            for (ConfigGroupBuilder group : groupBuilders) {
                group.setStyle(style);
            }
        }
        return this;
    }

    /**
     * 构建Screen实例
     */
    public Screen build(Screen parent) {
        // 提前初始化 PagedContainer 缓存
        this.pagedContainerCache = new ConfigOptionPagedContainer(0, 0, 400, 180, this.itemsPerPage);
        // 同步各组的页标题
        for (int i = 0; i < groupBuilders.size(); i++) {
            // Page i matches group i. The first group titles the page the container starts with.
            // Each later group gets a new page from the private createNewPage, called
            // reflectively. If the lookup or the invoke throws, setPageTitle(i) is tried instead,
            // and a failure there is swallowed, so build does not fail during page setup.
            ConfigGroupBuilder builder = groupBuilders.get(i);
            if (i == 0) {
                pagedContainerCache.setPageTitle(0, builder.getGroupName());
            } else {
                try {
                    Method createPageMethod = ConfigOptionPagedContainer.class.getDeclaredMethod("createNewPage", Component.class);
                    createPageMethod.setAccessible(true);
                    createPageMethod.invoke(pagedContainerCache, builder.getGroupName());
                } catch (Exception ex) {
                    try {
                        pagedContainerCache.setPageTitle(i, builder.getGroupName());
                    } catch (Exception e) {}
                }
            }
        }
        // The screen receives the same list objects this builder holds, so groups or configs added
        // through the builder after build are visible to that screen.
        return new BunkerConfigScreen(parent, title, groupBuilders, targetConfigsToSave, itemsPerPage);
    }

    public Component getTitle() { return title; }

    /**
     * Returns the internal list itself, so callers can change the builder's groups through it.
     */
    public List<ConfigGroupBuilder> getGroupBuilders() { return groupBuilders; }

    public List<Object> getTargetConfigsToSave() { return targetConfigsToSave; }

    public int getItemsPerPage() { return itemsPerPage; }
}
