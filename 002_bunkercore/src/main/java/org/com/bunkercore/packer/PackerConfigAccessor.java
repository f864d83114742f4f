/*
 * Binds one structureId so that callers can repeat reads and writes without passing the id each
 * time. Every method delegates to PackerConfig or PackerManager with that id, and the accessor
 * keeps no other state. The writers return this for chaining and drop PackerConfig's success flag.
 * As a result, a missing enabled template only shows up through hasEnabledTemplate or the warning
 * that PackerConfig logs.
 */
package org.com.bunkercore.packer;

import java.util.List;
import java.util.Map;

import org.com.bunkercore.packer.model.PackerTemplate;

/**
 * 面向单个 structureId 的链式访问器。
 *
 * 由 {@link PackerConfig#forStructure(String)} 创建，通过方法链
 * 简化同一结构下的多处读写操作。
 *
 * <p>使用示例：
 * <pre>{@code
 * PackerConfigAccessor cfg = PackerConfig.forStructure("myMod:myStruct");
 * int color = cfg.getInt("startColor", 0xFF0000);
 * boolean on = cfg.getBoolean("enableFeature", false);
 * cfg.set("startColor", 0x00FF00)
 *    .setAll(Map.of("a", 1, "b", 2));
 * boolean has = cfg.hasEnabledTemplate();
 * }</pre>
 */
public class PackerConfigAccessor {

    /**
     * Fixed at construction. Values are looked up live on every call rather than cached.
     */
    private final String structureId;

    /**
     * Package-private, so code outside this package gets instances from PackerConfig.forStructure.
     */
    PackerConfigAccessor(String structureId) {
        this.structureId = structureId;
    }

    /** 获取关联的 structureId。 */
    public String getStructureId() { return structureId; }

    // ======================== 读取 ========================

    public Object  get(String key, Object def)    { return PackerConfig.get(structureId, key, def); }
    /**
     * The getters keep PackerConfig's conversion and default rules unchanged.
     */
    public String  getString(String key, String def) { return PackerConfig.getString(structureId, key, def); }
    public boolean getBoolean(String key, boolean def) { return PackerConfig.getBoolean(structureId, key, def); }
    public int     getInt(String key, int def)    { return PackerConfig.getInt(structureId, key, def); }
    public long    getLong(String key, long def)  { return PackerConfig.getLong(structureId, key, def); }
    public double  getDouble(String key, double def) { return PackerConfig.getDouble(structureId, key, def); }
    public float   getFloat(String key, float def)  { return PackerConfig.getFloat(structureId, key, def); }
    public int     getColor(String key, int def)   { return PackerConfig.getColor(structureId, key, def); }
    public Map<String, Object> getMap(String key)  { return PackerConfig.getMap(structureId, key); }
    public List<Object>        getList(String key)  { return PackerConfig.getList(structureId, key); }

    // ======================== 写入（自带封装，直接生效） ========================

    /** 设置单个配置值并持久化。 */
    public PackerConfigAccessor set(String key, Object value) {
        // The boolean from PackerConfig.set is discarded, so this returns this whether or not
        // anything was written; setAll below does the same.
        PackerConfig.set(structureId, key, value);
        return this;
    }

    /** 批量设置配置值并持久化。 */
    public PackerConfigAccessor setAll(Map<String, Object> updates) {
        PackerConfig.setAll(structureId, updates);
        return this;
    }

    // ======================== 快捷查询 ========================

    /** 是否有启用模板 */
    public boolean hasEnabledTemplate() {
        return PackerConfig.hasEnabledTemplate(structureId);
    }

    /** 获取当前启用模板实例 */
    public PackerTemplate getEnabledTemplate() {
        // Runs the same manager lookup that hasEnabledTemplate compares against null.
        return PackerManager.getInstance().getEnabledTemplate(structureId);
    }

    /** 获取聚合视图 */
    public Map<String, Object> getAllValues() {
        // A read-only view, as returned by PackerConfig.getAllValues.
        return PackerConfig.getAllValues(structureId);
    }
}
