/*
 * Holds fixed choice lists, display labels and numeric bounds for city layouts and landmarks, and
 * attaches the layout choices to a config structure. Every constant is built with List.of, Map.of
 * or Map.ofEntries, so each is read-only and shared by all users. decorate walks every entry of a
 * ConfigStructure and puts OPTIONS and LABELS into the metadata of the entry keyed
 * "environment.layoutPattern". Readers of that entry can then fetch them through
 * StructureEntry.getMeta.
 */
package org.com.bunkercore.packer.model;

import java.util.List;
import java.util.Map;

/**
 * Constant holder only; the private constructor below keeps it from being instantiated.
 */
public final class CityFormEditorSchema {

    private CityFormEditorSchema() {}

    /**
     * The list fixes the order in which layout codes are offered, and each code has a matching key
     * in LABELS. A new code needs a label there too. List.of rejects nulls, and the list cannot be
     * modified once stored in metadata.
     */
    public static final List<String> OPTIONS = List.of(
            "GRID",
            "HIERARCHICAL",
            "RIBBON",
            "SUPERBLOCK",
            "LANDSCAPE",
            "ORGANIC",
            "POLYCENTRIC",
            "CANAL_BLOCKS",
            "CBD_GRID",
            "TERRACED",
            "OASIS_RADIAL",
            "SUBMERGED_CELLS",
            "ISLAND_CHAIN",
            "RECLAIMED_CORE",
            "DEEP_BAY_GRID"
    );

    /**
     * Maps each layout code to its display text. Map.ofEntries gives no defined iteration order,
     * so walk OPTIONS for order and look labels up by key. A duplicate key throws
     * IllegalArgumentException when the class loads.
     */
    public static final Map<String, String> LABELS = Map.ofEntries(
            Map.entry("GRID", "标准网格"),
            Map.entry("HIERARCHICAL", "层级街巷"),
            Map.entry("RIBBON", "带状街区"),
            Map.entry("SUPERBLOCK", "大型街坊"),
            Map.entry("LANDSCAPE", "地景驱动 · 多中心规划"),
            Map.entry("ORGANIC", "多中心发展（连续城市）"),
            Map.entry("POLYCENTRIC", "垂直多中心 · 组团环路"),
            Map.entry("CANAL_BLOCKS", "运河街坊 · 长岸短巷"),
            Map.entry("CBD_GRID", "正交商务区 · 中密外疏"),
            Map.entry("TERRACED", "山地阶梯 · 等高街道"),
            Map.entry("OASIS_RADIAL", "绿洲放射 · 环湖轴线"),
            Map.entry("SUBMERGED_CELLS", "海底分舱 · 服务脊柱"),
            Map.entry("ISLAND_CHAIN", "空岛群桥 · 链状聚落"),
            Map.entry("RECLAIMED_CORE", "旧核新郊 · 分期扩张"),
            Map.entry("DEEP_BAY_GRID", "深湾巨城 · 跨区域港湾都会")
    );

    /** 数值字段的取值范围 [min, max]。 */
    public record Range(double min, double max) {}

    /**
     * Inclusive [min, max] bounds per numeric field name. The integer literals widen to double, so
     * formSpokes is stored as 3.0 to 12.0. Map.of accepts at most ten pairs; the larger deep-bay
     * table below needs Map.ofEntries.
     */
    public static final Map<String, Range> RANGES = Map.of(
            "formSpacing", new Range(96, 384),
            "formRadius", new Range(128, 448),
            "formSpokes", new Range(3, 12),
            "terraceHeight", new Range(4, 32),
            "planningDensity", new Range(0, 1)
    );

    /** 深湾巨城专属范围。 */
    public static final Map<String, Range> DEEP_BAY_RANGES = Map.ofEntries(
            Map.entry("metroRadius", new Range(2048, 16384)),
            Map.entry("metroSpacing", new Range(16384, 1048576)),
            Map.entry("metroGroundY", new Range(-16, 96)),
            Map.entry("baySeaRadius", new Range(64, 262144)),
            Map.entry("bayShoreDepth", new Range(8, 96)),
            Map.entry("bayCenterDepth", new Range(8, 192)),
            Map.entry("bayShelfWidth", new Range(64, 2048)),
            Map.entry("metroTowerShare", new Range(0, 1)),
            Map.entry("metroLowRiseShare", new Range(0, 1)),
            Map.entry("bayRiverWidth", new Range(0, 256)),
            Map.entry("bayRiverDepth", new Range(2, 48)),
            Map.entry("bayRiverOffset", new Range(0, 16384)),
            Map.entry("bayRiverBend", new Range(0, 512)),
            Map.entry("metroRelief", new Range(0, 24)),
            Map.entry("metroHillScale", new Range(512, 4096)),
            Map.entry("metroLandmarkBlend", new Range(96, 512))
    );

    /**
     * Order in which landmark kind codes are listed. Each code has a matching key in
     * LANDMARK_LABELS.
     */
    public static final List<String> LANDMARK_KINDS = List.of(
            "STADIUM",
            "AMUSEMENT",
            "INDUSTRIAL",
            "CAMPUS",
            "HARBOR",
            "CUSTOM",
            "AIRPORT",
            "SHIP",
            "OFFSHORE",
            "COMMERCIAL",
            "RESIDENTIAL",
            "SERVICE"
    );

    /**
     * Display text per landmark code, looked up by key as with LABELS.
     */
    public static final Map<String, String> LANDMARK_LABELS = Map.ofEntries(
            Map.entry("STADIUM", "体育场馆"),
            Map.entry("AMUSEMENT", "主题游乐园"),
            Map.entry("INDUSTRIAL", "工业综合体"),
            Map.entry("CAMPUS", "校园园区"),
            Map.entry("HARBOR", "港口码头"),
            Map.entry("CUSTOM", "自定义地标"),
            Map.entry("AIRPORT", "区域机场"),
            Map.entry("SHIP", "海上船舶（无地基）"),
            Map.entry("OFFSHORE", "海上平台（桩基）"),
            Map.entry("COMMERCIAL", "商业中心"),
            Map.entry("RESIDENTIAL", "住宅组团"),
            Map.entry("SERVICE", "市政服务")
    );

    /** 为 environment.layoutPattern 挂载 options / displayLabels。 */
    public static ConfigStructure decorate(ConfigStructure structure) {
        // getAllEntries returns a fresh flattened list, but the entries in it are the structure's
        // own objects, so putMeta changes the structure in place.
        for (StructureEntry entry : structure.getAllEntries()) {
            // Exact, case-sensitive match. If no entry has this key, nothing changes; if several
            // do, each one gets the metadata.
            if (entry.getKey().equals("environment.layoutPattern")) {
                // Overwrites any options or displayLabels values the entry already had. The entry
                // stores the shared read-only instances, not copies.
                entry.putMeta("options", OPTIONS)
                        .putMeta("displayLabels", LABELS);
            }
        }
        // Returns the same object it was given, so the call can be chained. A null structure fails
        // with NullPointerException at getAllEntries.
        return structure;
    }
}
