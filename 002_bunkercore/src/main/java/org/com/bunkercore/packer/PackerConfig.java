/*
 * Static read and write shortcuts over the values of a structure's enabled template, all going
 * straight to PackerManager. Every typed getter is built on get, which falls back to the caller's
 * default when there is no value map, the map is empty, or the key is absent or null. Each getter
 * then converts whatever value it finds. The writers put into the enabled template's values map
 * and save it through PackerManager.saveTemplate directly, not through PackerAPI.saveTemplate.
 */
package org.com.bunkercore.packer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.com.bunkercore.packer.model.PackerTemplate;
import org.com.bunkercore.utils.ModConstants;

/**
 * 静态便捷访问器 — 第三方 mod 统一入口。
 *
 * <p>所有方法均为静态调用，无需额外依赖，直接读写 Packer 模板配置。
 *
 * <p>使用示例：
 * <pre>{@code
 * // ① 快速读取 — 字符串键
 * String val = PackerConfig.getString("myMod:myStruct", "key", "def");
 *
 * // ② FP 风 Accessor — 链式调用
 * PackerConfigAccessor cfg = PackerConfig.forStructure("myMod:myStruct");
 * int color = cfg.getInt("startColor", 0xFF0000);
 * cfg.set("startColor", 0x00FF00).setAll(Map.of("a", 1, "b", 2));
 * boolean has = cfg.hasEnabledTemplate();
 * }</pre>
 *
 * @see PackerConfigAccessor
 */
public class PackerConfig {

    /**
     * Private, because the class only holds static methods.
     */
    private PackerConfig() {}

    // ======================== Accessor 工厂 ========================

    /**
     * 获取指定 structureId 的链式访问器，简化同一结构的多处读写。
     */
    public static PackerConfigAccessor forStructure(String structureId) {
        return new PackerConfigAccessor(structureId);
    }

    // ======================== 读取 — 原始值 ========================

    /** 获取原始值（string structureId）。若无启用模板返回 {@code defaultValue}。 */
    public static Object get(String structureId, String key, Object defaultValue) {
        Map<String, Object> values = PackerManager.getInstance().getEnabledValues(structureId);
        // A null map and an empty map both give defaultValue, as does a key that is absent or
        // stored as null.
        if (values == null || values.isEmpty()) return defaultValue;
        Object val = values.get(key);
        return val != null ? val : defaultValue;
    }

    // ======================== 读取 — 类型化 ========================

    /** 获取 String，自动 toString()。 */
    public static String getString(String structureId, String key, String defaultValue) {
        // Passing defaultValue through means a missing key returns it unchanged. Any stored object
        // is turned into text with toString, so 42 becomes "42".
        Object val = get(structureId, key, defaultValue);
        return val == null ? defaultValue : val.toString();
    }

    /** 获取 boolean，自动处理 Number/String 类型转换。 */
    public static boolean getBoolean(String structureId, String key, boolean defaultValue) {
        // get is called with null so that a missing key can be told apart from a stored value
        // before conversion. Every getter below uses the same pattern.
        Object val = get(structureId, key, null);
        if (val == null) return defaultValue;
        if (val instanceof Boolean b) return b;
        // Any number reads as true unless its int value is 0, so 0.5 becomes 0 and reads as false.
        // Strings go through parseBoolean, which gives true only for "true" in any letter case.
        // Other objects fall back to defaultValue.
        if (val instanceof Number n) return n.intValue() != 0;
        if (val instanceof String s) return Boolean.parseBoolean(s);
        return defaultValue;
    }

    /** 获取 int，自动转换 Long/Double/String。 */
    public static int getInt(String structureId, String key, int defaultValue) {
        Object val = get(structureId, key, null);
        if (val == null) return defaultValue;
        // Narrowing follows Number semantics: a stored 3.9 reads as 3, and a long 4294967297 reads
        // as 1. An unparsable string returns defaultValue instead of throwing; the long, double
        // and float getters below behave the same way.
        if (val instanceof Number n) return n.intValue();
        if (val instanceof String s) {
            try { return Integer.parseInt(s); } catch (NumberFormatException e) { return defaultValue; }
        }
        return defaultValue;
    }

    /** 获取 long，自动转换 Int/Double/String。 */
    public static long getLong(String structureId, String key, long defaultValue) {
        Object val = get(structureId, key, null);
        if (val == null) return defaultValue;
        if (val instanceof Number n) return n.longValue();
        if (val instanceof String s) {
            try { return Long.parseLong(s); } catch (NumberFormatException e) { return defaultValue; }
        }
        return defaultValue;
    }

    /** 获取 double，自动转换 Int/Long/Float/String。 */
    public static double getDouble(String structureId, String key, double defaultValue) {
        Object val = get(structureId, key, null);
        if (val == null) return defaultValue;
        if (val instanceof Number n) return n.doubleValue();
        if (val instanceof String s) {
            try { return Double.parseDouble(s); } catch (NumberFormatException e) { return defaultValue; }
        }
        return defaultValue;
    }

    /** 获取 float，自动转换 Int/Long/Double/String。 */
    public static float getFloat(String structureId, String key, float defaultValue) {
        Object val = get(structureId, key, null);
        if (val == null) return defaultValue;
        if (val instanceof Number n) return n.floatValue();
        if (val instanceof String s) {
            try { return Float.parseFloat(s); } catch (NumberFormatException e) { return defaultValue; }
        }
        return defaultValue;
    }

    /** 获取颜色（ARGB int 值）。兼容 Number 和十六进制 String。 */
    public static int getColor(String structureId, String key, int defaultValue) {
        Object val = get(structureId, key, null);
        if (val == null) return defaultValue;
        if (val instanceof Number n) return n.intValue();
        if (val instanceof String s) {
            // The string is read as hex with no prefix, through long so that values above 7FFFFFFF
            // fit, and the cast keeps the low 32 bits. For example, "FF00FF00" becomes 4278255360
            // and then the int -16711936, the same bit pattern. A leading # or 0x fails to parse
            // and returns defaultValue.
            try { return (int) Long.parseLong(s, 16); } catch (Exception e) { return defaultValue; }
        }
        return defaultValue;
    }

    /** 获取嵌套 Map，防御性拷贝。 */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(String structureId, String key) {
        Object val = get(structureId, key, null);
        // Any Map is accepted and its keys are treated as Strings without a check. The copy is
        // shallow, so nested maps or lists are still shared with the template. Absent or non-map
        // values give a new empty map, never null.
        if (val instanceof Map<?, ?> map) {
            return new LinkedHashMap<>((Map<String, Object>) map);
        }
        return new LinkedHashMap<>();
    }

    /** 获取列表，防御性拷贝。 */
    @SuppressWarnings("unchecked")
    public static List<Object> getList(String structureId, String key) {
        Object val = get(structureId, key, null);
        // Follows the same shallow-copy and empty-result rules as getMap.
        if (val instanceof List<?> list) {
            return new ArrayList<>((List<Object>) list);
        }
        return new ArrayList<>();
    }

    // ======================== 写入 ========================

    /**
     * 设置单个配置值。保存到当前启用的模板（字符串 ID 版本）。
     *
     * @return true 如果有启用模板且写入成功
     */
    public static boolean set(String structureId, String key, Object value) {
        PackerTemplate tmpl = PackerManager.getInstance().getEnabledTemplate(structureId);
        if (tmpl == null) {
            ModConstants.warn("[PackerConfig] No enabled template for structure: " + structureId);
            return false;
        }
        // The value goes into the enabled template's own map first, and saveTemplate then persists
        // that same object.
        tmpl.getValues().put(key, value);
        PackerManager.getInstance().saveTemplate(tmpl);
        return true;
    }

    /**
     * 批量写入配置值到当前启用模板（自带封装，比逐个 set() 更高效）。
     */
    public static boolean setAll(String structureId, Map<String, Object> updates) {
        PackerTemplate tmpl = PackerManager.getInstance().getEnabledTemplate(structureId);
        if (tmpl == null) {
            ModConstants.warn("[PackerConfig] No enabled template for structure: " + structureId);
            return false;
        }
        // putAll adds or replaces only the given keys, and keys not in updates keep their values.
        // A single save covers the whole batch.
        tmpl.getValues().putAll(updates);
        PackerManager.getInstance().saveTemplate(tmpl);
        return true;
    }

    // ======================== 查询 ========================

    /** 检查是否有启用的模板 **/
    public static boolean hasEnabledTemplate(String structureId) {
        return PackerManager.getInstance().getEnabledTemplate(structureId) != null;
    }

    /** 获取聚合视图（启用模板的值）。 */
    public static Map<String, Object> getAllValues(String structureId) {
        // Returns a read-only view of the manager's map, not a copy, so later changes to the
        // enabled values show through it.
        return Collections.unmodifiableMap(
            PackerManager.getInstance().getEnabledValues(structureId));
    }
}
