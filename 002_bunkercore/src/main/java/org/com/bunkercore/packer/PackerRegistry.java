/*
 * Holds four id-keyed tables in one eager singleton: config structures, entry factories, button
 * callbacks and dynamic group factories. Each register method puts into a ConcurrentHashMap,
 * replacing any earlier entry with the same id. Each getter returns the stored object or null, so
 * callers must handle ids that were never registered. ValueHolder is the small adapter an
 * EntryFactory receives to read and write one key of a values map while knowing that key's full
 * path.
 */
package org.com.bunkercore.packer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.com.bunkercore.packer.model.ConfigStructure;
import org.com.bunkercore.packer.model.StructureEntry;
import org.com.bunkercore.screen.entry.ConfigEntry;

/**
 * Packer 内部注册表 — 存储配置结构定义和扩展点。
 *
 * <p>由各个外部 mod 通过 {@link PackerAPI} 或本类的单例注册结构、类型工厂和回调。
 */
public class PackerRegistry {

    private static final PackerRegistry INSTANCE = new PackerRegistry();

    /**
     * Keyed by ConfigStructure.getId(). ConcurrentHashMap bans null keys and values, which is why
     * the register methods check for null first.
     */
    private final Map<String, ConfigStructure> structures = new ConcurrentHashMap<>();
    private final Map<String, EntryFactory> entryFactories = new ConcurrentHashMap<>();
    private final Map<String, Runnable> buttonCallbacks = new ConcurrentHashMap<>();
    private final Map<String, Supplier<ConfigEntry>> dynamicGroupFactories = new ConcurrentHashMap<>();

    /**
     * Runs registerBuiltInFactories while INSTANCE is being initialised, before any caller can
     * reach the registry.
     */
    private PackerRegistry() {
        registerBuiltInFactories();
    }

    public static PackerRegistry getInstance() {
        return INSTANCE;
    }

    // ==================== Structure 管理 ====================

    /** 注册一个配置结构 **/
    public void registerStructure(ConfigStructure structure) {
        // Null structures and null ids are dropped silently rather than throwing.
        if (structure != null && structure.getId() != null) {
            structures.put(structure.getId(), structure);
        }
    }

    /** 获取结构（通过 structureId） **/
    public ConfigStructure getStructure(String structureId) {
        return structures.get(structureId);
    }

    /** 获取某个 mod 下的所有结构 **/
    public List<ConfigStructure> getStructuresForMod(String modId) {
        // modId must not be null, since equals is called on it. Results follow the map's iteration
        // order, which is unspecified.
        return structures.values().stream()
            .filter(s -> modId.equals(s.getModId()))
            .collect(Collectors.toList());
    }

    /** 获取所有已注册结构 **/
    public List<ConfigStructure> getAllStructures() {
        // Returns a fresh list, so callers may change it without affecting the registry.
        return new ArrayList<>(structures.values());
    }

    // ==================== Entry Factory 管理 ====================

    /** 注册一个 Entry 类型工厂（用于在外部扩展自定义 entry 类型） **/
    public void registerEntryType(String id, EntryFactory factory) {
        if (id != null && factory != null) {
            entryFactories.put(id, factory);
        }
    }

    /** 获取 Entry 工厂 **/
    public EntryFactory getEntryFactory(String id) {
        return entryFactories.get(id);
    }

    /** 检查是否有某种类型的 entry 工厂 **/
    public boolean hasEntryFactory(String id) {
        return entryFactories.containsKey(id);
    }

    // ==================== Button Callback 管理 ====================

    /** 注册按钮回调 **/
    public void registerButtonCallback(String id, Runnable callback) {
        if (id != null && callback != null) {
            buttonCallbacks.put(id, callback);
        }
    }

    /** 获取按钮回调 **/
    public Runnable getButtonCallback(String id) {
        return buttonCallbacks.get(id);
    }

    // ==================== Dynamic Group Factory 管理 ====================

    /** 注册动态分组工厂 **/
    public void registerDynamicGroupFactory(String id, Supplier<ConfigEntry> factory) {
        if (id != null && factory != null) {
            dynamicGroupFactories.put(id, factory);
        }
    }

    /** 获取动态分组工厂 **/
    public Supplier<ConfigEntry> getDynamicGroupFactory(String id) {
        return dynamicGroupFactories.get(id);
    }

    // ==================== Built-in & Default ====================

    private void registerBuiltInFactories() {
        // 内置工厂注册入口，当前没有内置工厂
    }

    /**
     * Entry 工厂函数式接口 — 接收 entry 定义和值持有者，创建对应的 ConfigEntry 实例。
     */
    @FunctionalInterface
    public interface EntryFactory extends BiFunction<StructureEntry, ValueHolder, ConfigEntry> {}

    /**
     * 值持有者 — 为 ConfigEntry 工厂提供值的读写访问。
     */
    public static class ValueHolder {
        /**
         * Stored by reference, not copied, so set writes straight into the caller's map.
         */
        private final Map<String, Object> values;
        private final String key;
        /**
         * Holds every ancestor key followed by key. get and set address values by key alone, so
         * the path only reports position.
         */
        private final List<String> path;

        public ValueHolder(Map<String, Object> values, String key) {
            this(values, key, null);
        }

        public ValueHolder(Map<String, Object> values, String key, List<String> parentPath) {
            this.values = values;
            this.key = key;
            // A new list is made each time, so later changes to parentPath do not alter it.
            // Example: parentPath [a, b] with key c gives [a, b, c], and the two-argument
            // constructor gives just [c].
            this.path = new ArrayList<>();
            if (parentPath != null) {
                path.addAll(parentPath);
            }
            path.add(key);
        }

        public Object get() {
            return values.get(key);
        }

        public void set(Object value) {
            values.put(key, value);
        }

        public String getKey() {
            return key;
        }

        public List<String> getKeyPath() {
            // Returns the internal list itself, so a caller that changes it also changes this
            // holder's path.
            return path;
        }
    }
}
