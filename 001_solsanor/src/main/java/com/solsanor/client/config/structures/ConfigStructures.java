/*
 * Builds one editable configuration template and registers it with the Packer structure registry,
 * and converts between Packer's map-shaped values and the mod's config objects. registerAll calls
 * registerMasterConfig, which creates each config data class to read its defaults, describes every
 * setting as a StructureEntry inside paired startGroup/endGroup sections of a
 * ConfigStructureBuilder, and registers the built structure. It also adds, once per class load, a
 * template validator that walks saved values and compiles each calculation graph whose use_graph
 * flag is true. The Gson helpers at the end turn object arrays into index-keyed maps and back by
 * round-tripping through JSON.
 */
package com.solsanor.client.config.structures;

import com.solsanor.client.config.data.ArrmorBuild;
import com.solsanor.client.config.data.AttributeBuild;
import com.solsanor.client.config.data.BellColossusBuild;
import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.client.config.data.CorpseDragonBuild;
import com.solsanor.client.config.data.Daybuild;
import com.solsanor.client.config.data.Dimensionbuild;
import com.solsanor.client.config.data.DropsBuild;
import com.solsanor.client.config.data.Enablebuild;
import com.solsanor.client.config.data.EnvironmentConditions;
import com.solsanor.client.config.data.EventScheduleBuild;
import com.solsanor.client.config.data.InvasionBuild;
import com.solsanor.client.config.data.LanguageBuild;
import com.solsanor.client.config.data.ScreenBuild;
import com.solsanor.utils.type.ModeEventType;
import com.google.gson.Gson;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.com.bunkercore.calculation.CalculationGraph;
import org.com.bunkercore.packer.PackerAPI;
import org.com.bunkercore.packer.PackerRegistry;
import org.com.bunkercore.packer.builder.ConfigStructureBuilder;
import org.com.bunkercore.packer.model.StructureEntry;

/**
 * Holds only static members. Its one piece of mutable state is the validator flag; everything else
 * is rebuilt on each registration.
 */
public class ConfigStructures {

    /**
     * Serves both as the structure id given to the builder and as the filter the validator
     * compares against, so the two uses stay in step only because they share this one constant.
     */
    public static final String MASTER_CONFIG = "solsanor_config";

    /**
     * Upper-case slot names offered for the armour template's slot field. The invasion armour
     * template declares its own lower-case list inline, so values chosen from one list do not
     * appear in the other.
     */
    private static final List<String> SLOT_OPTIONS = List.of("HEAD", "CHEST", "LEGS", "FEET", "MAINHAND", "OFFHAND");
    /**
     * Choices for the TACZ FireMode field; that template's default "AUTO" is the first entry here.
     */
    private static final List<String> FIRE_MODE_OPTS = List.of("AUTO", "SEMI", "UNKNOWN");
    /**
     * Choices for a broadcast message's eventMode. The default is taken from lm.eventMode.name(),
     * so each enum constant that field can hold needs its name in this list or the default falls
     * outside the offered options.
     */
    private static final List<String> EVENT_MODE_OPTS = List.of(
            "BLOOD", "NONE", "TIME", "MSG", "METEOR", "ACID_RAIN", "EARTHQUAKE");
    /**
     * Choices for a broadcast message's time field; the default comes from lm.time.name(), with
     * the same requirement as the event list that every name used appears here.
     */
    private static final List<String> TIME_TYPE_OPTS = List.of("DAY", "NIGHT", "NONE", "EVENT", "WARN");

    /**
     * 注册所有配置结构。
     */
    public static void registerAll() {
        // The template itself is rebuilt and registered on every call; only the validator below is
        // guarded against repetition.
        registerMasterConfig();
        // Checked and set before adding the validator, so a second registerAll does not hand
        // PackerAPI a second copy of the same validator.
        if (!calculationValidatorRegistered) {
            calculationValidatorRegistered = true;
            // The lambda runs for every template the API validates; it has no effect unless the
            // template belongs to this class's structure.
            PackerAPI.getInstance().addTemplateValidator(template -> {
                // Values of any other structure id are never walked, so calculation graphs are
                // only checked in this mod's master config.
                if (MASTER_CONFIG.equals(template.getStructureId())) {
                    // Passes the whole value tree, because graphs sit deep inside dynamic-group
                    // rows rather than at the top level.
                    validateCalculations(template.getValues());
                }
            });
        }
    }

    /**
     * Static and never reset, so the guard lasts for the life of the loaded class even if the
     * template is re-registered many times.
     */
    private static boolean calculationValidatorRegistered;

    /**
     * Depth-first walk over nested Maps and Lists; any other value, including scalars and arrays,
     * ends the branch. For values {attributes_data_list: [{use_graph: true, calculation_graph:
     * {...}}]} it descends map, then list, then the row map, where it compiles the graph. Nothing
     * here catches exceptions, so any exception CalculationGraph.compile throws leaves the
     * validator.
     */
    private static void validateCalculations(Object value) {
        if (value instanceof Map<?, ?> map) {
            // Boolean.TRUE.equals only accepts an actual Boolean true: a missing key, null or the
            // string "true" all skip compiling. When the flag is true but calculation_graph is
            // absent, compile is handed null.
            if (Boolean.TRUE.equals(map.get("use_graph"))) {
                CalculationGraph.compile(map.get("calculation_graph"));
            }
            // Recursion continues after compiling, so the graph value itself and every sibling are
            // walked too; a map nested anywhere below, including inside a graph, is checked the
            // same way.
            for (Object child : map.values()) validateCalculations(child);
        } else if (value instanceof List<?> list) {
            // Lists appear where dynamic groups store their rows, so each row map is reached
            // through this branch.
            for (Object child : list) validateCalculations(child);
        }
    }

    private static StructureEntry calculationEditor() {
        // The key "calculation_graph" is the same one validateCalculations reads, and each
        // template that uses this editor places a use_graph boolean in the same row, which is what
        // lets the validator find and compile it. The default value is null. A new entry is built
        // on each call, so the attribute template and the invasion attribute template never share
        // an instance.
        StructureEntry entry = new StructureEntry(
                "calculation_graph", "node_editor", "属性运算节点编辑器", null);
        // Only two metadata keys are set: the editor mode and the help text shown with it.
        entry.putMeta("mode", "calculation");
        entry.putMeta("description", "连接常量、变量与运算到结果节点。base=此属性原始值，day=天数；还支持原公式变量。限制范围 A=数值 B=下限 C=上限；条件选择 A=条件 B=真值 C=假值。保存模板后生效。");
        return entry;
    }

    // ------------------------------------------------------------------
    // 辅助方法：快速构建常用数据类型的条目
    // ------------------------------------------------------------------

    /** 构建 boolean 条目 */
    private static StructureEntry eBool(String key, String label, boolean def) {
        // Boolean entries carry no range metadata; def is autoboxed into the entry's default.
        return new StructureEntry(key, "boolean", label, def);
    }

    /** 构建 int 条目 */
    private static StructureEntry eInt(String key, String label, int def, int min, int max) {
        // Range metadata is stored as given; nothing here keeps def within [min, max]. Callers
        // that read defaults from config objects widen max themselves where a default may exceed
        // it, as the day-stage end entry does.
        return new StructureEntry(key, "int", label, def)
                .putMeta("min", min).putMeta("max", max);
    }

    /** 构建 long 条目 */
    private static StructureEntry eLong(String key, String label, long def, long min, long max) {
        // Same shape as the int helper, with long-typed default and bounds.
        return new StructureEntry(key, "long", label, def)
                .putMeta("min", min).putMeta("max", max);
    }

    /** 构建 float 条目 */
    private static StructureEntry eFloat(String key, String label, float def, float min, float max) {
        // The step is a hundredth of the range, clamped to between 0.01 and 1. Worked numbers:
        // range 0..1 gives 0.01; -50..100 gives 1.5, clamped to 1.0; 0.1..20 gives 0.199; 0..16
        // gives 0.16; 0..9999999 gives 1.0.
        float step = Math.max(Math.min((max - min) / 100.0f, 1.0f), 0.01f);
        // Step is stored with min and max, so float entries always carry all three keys.
        return new StructureEntry(key, "float", label, def)
                .putMeta("min", min).putMeta("max", max).putMeta("step", step);
    }

    /** 构建 double 条目 */
    private static StructureEntry eDouble(String key, String label, double def, double min, double max) {
        // Same step rule in double precision: 0..1 gives 0.01, 0.05..0.95 gives 0.009 raised to
        // 0.01, 8..18 gives 0.1, and 1..1000000 gives 1.0.
        double step = Math.max(Math.min((max - min) / 100.0, 1.0), 0.01);
        return new StructureEntry(key, "double", label, def)
                .putMeta("min", min).putMeta("max", max).putMeta("step", step);
    }

    /** 构建 string 条目 */
    private static StructureEntry eString(String key, String label, String def) {
        // Plain string entry; the registry helpers build on this one by adding a registry key.
        return new StructureEntry(key, "string", label, def);
    }

    /** 构建 item 条目 */
    private static StructureEntry eItem(String key, String label, String def) {
        // Every item entry, in any template, carries the solsanor:preserve_missing_item flag;
        // entries made directly with the item type would not.
        return new StructureEntry(key, "item", label, def)
                .putMeta("solsanor:preserve_missing_item", true);
    }

    /** 构建 entity 条目 */
    private static StructureEntry eEntity(String key, String label, String def) {
        // Entity entries hold a single id string such as minecraft:zombie as their default.
        return new StructureEntry(key, "entity", label, def);
    }

    /** 构建 text_enum 条目 */
    private static StructureEntry eEnum(String key, String label, String def, List<String> options) {
        // The options list is stored by reference, so the shared constant lists above end up in
        // the metadata of several entries.
        return new StructureEntry(key, "text_enum", label, def)
                .putMeta("options", options);
    }

    /** 构建 dimension 条目 */
    private static StructureEntry eDimension(String key, String label, String def) {
        // Single-value dimension entry; the templates below instead use registry lists for
        // dimensions.
        return new StructureEntry(key, "dimension", label, def);
    }

    /** 构建注册表下拉条目 */
    private static StructureEntry eRegistry(String registry, String key, String label, String def) {
        // A registry dropdown stays a string entry with an extra registry name, so the stored
        // value remains one string; the names used in this file are attribute, enchantment and
        // effect.
        return eString(key, label, def).putMeta("registry", registry);
    }

    /** 构建可多选的注册表列表条目 */
    private static StructureEntry eRegistryList(String registry, String key, String label, List<String> def) {
        // List counterpart of the registry dropdown; this file passes entity, dimension, block and
        // biome as registry names.
        return eStringList(key, label, def).putMeta("registry", registry);
    }

    /** 构建 string_list 条目 */
    private static StructureEntry eStringList(String key, String label, List<String> def) {
        // Copying def gives each entry its own growable default, independent of the caller's list,
        // which matters because callers pass immutable List.of values and config fields such as
        // the boss dimension lists.
        return new StructureEntry(key, "string_list", label, new ArrayList<>(def));
    }

    /** 快速构建可折叠分组 GUI */
    private static StructureEntry eCollapsible(String key, String label, List<StructureEntry> children) {
        // The default value is an empty LinkedHashMap; the child entries travel only in the
        // children metadata, not in the default.
        StructureEntry e = new StructureEntry(key, "collapsible_group", label, new LinkedHashMap<>());
        e.putMeta("children", children);
        return e;
    }

    /** 快速构建动态分组的 GUI */
    private static StructureEntry eDynamicGroup(String key, String label, String description, List<StructureEntry> childTemplate, String templateId) {
        // The default is an empty ArrayList of rows, adding and removing rows is always allowed,
        // and a null childTemplate becomes an empty list so the metadata never holds null.
        return new StructureEntry(key, "dynamic_group", label, new ArrayList<>())
                .putMeta("description", description)
                .putMeta("templateId", templateId)
                .putMeta("allowAdd", true)
                .putMeta("allowRemove", true)
                .putMeta("childTemplate", childTemplate != null ? childTemplate : new ArrayList<>());
    }

    /**
     * 构造可变的条目列表
     */
    private static List<StructureEntry> list(StructureEntry... entries) {
        // Arrays.asList returns a fixed-size view of the varargs array; wrapping it in an
        // ArrayList gives callers a list they can extend.
        return new ArrayList<>(Arrays.asList(entries));
    }

    /** 标记条目标签为语言键。 */
    private static StructureEntry translated(StructureEntry entry) {
        // Marks the label as a language key instead of display text. Used wherever the label
        // string is a key such as config.solsanor.*.
        return entry.putMeta("solsanor:translated_label", true);
    }

    // ------------------------------------------------------------------
    // 主模板构造
    // ------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private static void registerMasterConfig() {
        // 加载所有配置实例（默认值来源）
        ScreenBuild sd = new ScreenBuild();
        // Each data class is constructed here only to supply the default values read into entries
        // below, so the template's defaults follow whatever those constructors set.
        Enablebuild ed = new Enablebuild();
        Daybuild dd = new Daybuild();
        CommonBuild cd = new CommonBuild();
        DropsBuild drops = new DropsBuild();

        new AttributeBuild();
        ArrmorBuild armors = new ArrmorBuild();

        Dimensionbuild dim = new Dimensionbuild();
        InvasionBuild inv = new InvasionBuild();
        LanguageBuild lang = new LanguageBuild();


        // The structure id is MASTER_CONFIG, which is what the validator filters on. Every
        // startGroup below is closed by endGroup before the next one opens, and build runs only
        // after the last group is closed.
        ConfigStructureBuilder b = ConfigStructureBuilder.create(MASTER_CONFIG, "solsanor")
                .name("末日框架全局配置")
                .description("包含游戏基础、AI行为、战斗参数、灾难与消息的统一配置文件");

        // ==============================================================
        // 1. 界面显示与 HUD Setting
        // ==============================================================
        b.startGroup("界面显示");

        List<StructureEntry> screenEntries = list(
                eBool("showHud", "显示HUD信息", sd.showHud),
                eBool("isShowJoin", "显示加入信息", sd.isShowJoin),
                eBool("isTitleShow", "显示屏幕标题", sd.isTitleShow),
                eInt("joinTime", "Title淡入时间", sd.joinTime, 0, 1000),
                eInt("ShowTime", "Title显示停留时间", sd.ShowTime, 0, 1000),
                eInt("OutTime", "Title淡出时间", sd.OutTime, 0, 1000),
                eBool("TitleNightShow", "显示夜晚标题", sd.TitleNightShow),
                eBool("showParticles", "显示药水粒子效果", sd.showParticles),
                eBool("enable_show_money", "显示经济", sd.enable_show_money),
                eBool("weatherScreenEffects", "天气屏幕氛围效果", sd.weatherScreenEffects),
                eInt("weatherEffectStrength", "天气效果强度（0关闭，100最强）", sd.weatherEffectStrength, 0, 100),
                eBool("optimizeZombieRendering", "僵尸群渲染优化（仅僵尸）", sd.optimizeZombieRendering),
                eBool("zombieGpuCrowd", "僵尸身体 GPU 批处理（12 格外优先于 AR；装备层保持原渲染）", sd.zombieGpuCrowd),
                eBool("zombieImpostors", "远处无装备僵尸切片替身（32 格进入/28 格退出；无光影）", sd.zombieImpostors),
                eBool("zombieSharedPoses", "尸群共享普通行走姿态（4 格外，特殊动作回退）", sd.zombieSharedPoses),
                eBool("zombieDenseBatching", "密集尸群扩大近景批处理（128 只时从 4 格开始）", sd.zombieDenseBatching),
                eBool("taczModelOptimization", "本模组僵尸 TACZ 枪械顶点优化（玩家使用原生渲染）", sd.taczModelOptimization),
                eBool("zombieDistantAnimation", "远处原版僵尸动作降频（外部模型保留原动作）", sd.zombieDistantAnimation),
                eInt("zombieDetailDistance", "僵尸枪械完整细节距离", sd.zombieDetailDistance, 32, 192)
        );
        // Keys in this group are the bare ScreenBuild field names the defaults are read from, with
        // no prefix.
        b.addCollapsibleGroup("screen_settings", "界面显示设置 (点击展开)", screenEntries);

        b.endGroup();

        // ==============================================================
        // 2. 全局功能开关 (Enablebuild)
        // ==============================================================
        b.startGroup("全局模块开关");

        // 实体 AI / 行为类开关
        String[] entityKeys = {
                "goal_enable", "target_enable", "follow_enable", "jump_enable", "fly_enable", "entity_climb",
                "break_target_block", "picked_target_container", "spawn_tnt_zombie", "place_block_enable", "break_block_enable", "place_tnt_enable",
                "fishing_enable", "trident_enable", "shield_enable", "bow_enable", "sword_enable",
                "jump_attack_enable", "immune_fire", "rebirth_enable", "pearls_enable", "immune_sun_enable",
                "use_potions_enable", "dispenser_enable", "barker_vehicle_enable", "spawn_tacz_enable",
                "zbl_vehicle_enable", "gigantic_enable", "attribute_enable", "equip_enable", "entity_drop_enable",
                "entity_replace_enable", "golden_apple_enable", "override_mirage_spawn_enable", "zombieanimals_enable", "weapon_enable", "tool_enable"
        };
        // Parallel to entityKeys: the loop reads entityLabels[i] for each index of entityKeys, and
        // both arrays hold 37 entries, so adding a key means adding its label at the same
        // position. Labels beginning with solsanor. are language keys; the rest are literal text.
        String[] entityLabels = {
                "启用基础AI", "目标选中", "追踪", "solsanor.enable.entity.jump", "幻翼飞行", "实体爬墙",
                "破坏目标方块", "偷取容器物品", "僵尸自爆", "放置方块", "破坏方块", "放置TNT",
                "钓鱼竿", "三叉戟", "盾牌", "弓箭", "solsanor.enable.entity.use.sword",
                "solsanor.enable.entity.use.jump_attack", "免疫岩浆与火焰", "复活机制", "末影珍珠",
                "日照免疫", "使用药水", "发射器", "打破载具", "TACZ 枪械 AI（生成与使用）", "ZBL-08A 载具（90 天起，限 2 辆）", "巨人生成", "启用属性", "装备生成",
                "掉落物篡改", "实体替换", "吃金苹果", "solsanor.enable.entity.spawn.override_mirage", "ZombieAnimals 击杀僵尸化联动（需安装僵尸动物）",
                "武器生成配置（开启后按武器配置表下发武器）",
                "工具生成配置（开启后按工具配置表下发工具）"
        };
        List<StructureEntry> entityEntries = new ArrayList<>();
        // Each key is looked up in Enablebuild's Data map. For example, if "tool_enable" had no
        // entry there, its switch would still appear with a default of true.
        for (int i = 0; i < entityKeys.length; i++) {
            // 从对象直接读取默认值
            Enablebuild.EnableData ed2 = ed.Data.get(entityKeys[i]);
            // The stored key gets a "Data." prefix, mirroring the map the default came from.
            StructureEntry entry = eBool("Data." + entityKeys[i], entityLabels[i], ed2 != null ? ed2.enable : true);
            // Only labels starting with "solsanor." are language keys. Plain text labels stay
            // unmarked so they are shown as written.
            entityEntries.add(entityLabels[i].startsWith("solsanor.") ? translated(entry) : entry);
        }
        // All 37 entity switches sit in one collapsible group, in array order.
        b.addCollapsibleGroup("entity_switches", "实体 AI 与行为开关 (点击展开)", entityEntries);

        // 世界 / 环境类开关
        String[] worldKeys = {"enable_spawn", "replace_entity", "enable_temp", "earthquake_enable", "stay_mode_enable"};
        // Five labels, one per world key in the same order; none are marked translated because all
        // are literal text.
        String[] worldLabels = {"生成控制", "世界实体替换", "温度控制", "地震触发", "难度滞留（天数封顶）"};
        List<StructureEntry> worldEntries = new ArrayList<>();
        for (int i = 0; i < worldKeys.length; i++) {
            Enablebuild.EnableData ed2 = ed.Data.get(worldKeys[i]);
            // Same lookup and true fallback as the entity switches, with the same "Data." key
            // prefix.
            worldEntries.add(eBool("Data." + worldKeys[i], worldLabels[i], ed2 != null ? ed2.enable : true));
        }
        b.addCollapsibleGroup("world_switches", "世界与环境灾难开关 (点击展开)", worldEntries);

        b.endGroup();

        // ==============================================================
        // 3. 天数阶段管理 (Daybuild)
        // ==============================================================
        b.startGroup("天数阶段设置");

        // 使用排序后的 key 保证显示顺序固定
        String[] dayKeys = dd.data.keySet().toArray(new String[0]);
        // Sorting fixes the display order regardless of how the map iterates. The order is by
        // character, so a key "day10" would sort before "day2".
        Arrays.sort(dayKeys);
        List<StructureEntry> dayEntries = new ArrayList<>();
        for (String key : dayKeys) {
            // The key came from the same map's key set, so the lookup finds a value.
            Daybuild.DayData dayData = dd.data.get(key);
            // The bound for endDay is Math.max(1000000, dayData.endDay), so a default above a
            // million stays inside the range: endDay 2000000 gives max 2000000, while endDay 30
            // gives max 1000000. Both labels are language keys, hence translated.
            List<StructureEntry> children = list(
                    translated(eInt("day", "config.solsanor.day.start", dayData.day, 0, 1000000)),
                    translated(eInt("endDay", "config.solsanor.day.end", dayData.endDay, 0, Math.max(1000000, dayData.endDay)))
            );
            // The stage's own lang string is the group label and is also marked as a language key;
            // child keys are relative to the "data."+key group.
            dayEntries.add(translated(eCollapsible("data." + key, dayData.lang, children)));
        }
        // One collapsible lists every day stage in sorted key order.
        b.addCollapsibleGroup("day_stages_list", "天数阶段配置列表 (点击展开)", dayEntries);

        b.endGroup();

        // ==============================================================
        // 4. 通用数值 (CommonBuild)
        // ==============================================================
        b.startGroup("全局经济与通用参数")
                .addFloat("max_money", "金钱上限", cd.max_money, 0.0f, 9999999.0f)
                .addFloat("default_money", "初始经济", cd.default_money, 0.0f, 9999999.0f)
                .addBoolean("useCurrency", "货币自动使用", cd.useCurrency)
                .addFloat("Limit_Setting", "极限保命扣费比例", cd.Limit_Setting, 0.0f, 1.0f)
                .addFloat("normal_Setting", "正常死亡扣除比例", cd.normal_Setting, 0.0f, 1.0f)
                .addFloat("Limit_min_Setting", "极限保命最低费用", cd.Limit_min_Setting, 0.0f, 100000.0f)
                .addFloat("temperature", "基础环境温度", cd.temperature, -50.0f, 100.0f)
                .addTextEnum("season_source", "四季来源（自动优先静谧四季）",
                        "auto=自动；internal=末日四季；serene=静谧四季，未安装时回退末日四季",
                        cd.season_source, List.of("auto", "internal", "serene"))
                .addBoolean("zombie_ai_lod", "远处僵尸AI分时优化", cd.zombie_ai_lod)
                .addBoolean("zombie_crowd_collisions", "密集尸群有限推挤（近似碰撞，可能减少拥挤伤害）", cd.zombie_crowd_collisions)
                .addInt("follow_block_scan_interval", "追踪方块扫描间隔(秒)", cd.follow_block_scan_interval, 1, 60)
                .addInt("max_time", "全局数据同步间隔", cd.max_time, -1, 1000)
                .addBoolean("enable_stuck_day", "开启天数滞留", cd.enable_stuck_day)
                .addLong("Retention_interval", "自定义一天包含的独立周期数（每周期24000 tick）", cd.Retention_interval, 1L, 365L)
                .addFloat("GianSize", "巨人僵尸模型缩放", cd.GianSize, 0.1f, 20.0f);

        // 通用数值
        List<StructureEntry> numEntries = new ArrayList<>();
        // Unlike the day stages, these keys are used in the map's own iteration order. Each value
        // supplies its own label key, default and bounds.
        for (String key : cd.commonData.keySet()) {
            CommonBuild.CommonData_Int cdi = cd.commonData.get(key);
            // The "commonData." prefix keeps int settings apart from float settings even if both
            // maps use the same key.
            numEntries.add(translated(eInt("commonData." + key, cdi.lang, cdi.value, cdi.min_value, cdi.max_value)));
        }
        for (String key : cd.commonFloat.keySet()) {
            CommonBuild.CommonData_Float cdf = cd.commonFloat.get(key);
            // Float entries get their step from each value's own range through eFloat, for example
            // 0.01 for a 0..1 range.
            numEntries.add(translated(eFloat("commonFloat." + key, cdf.lang, cdf.value, cdf.min_value, cdf.max_value)));
        }
        // Int and float tunables share this one collapsible, ints first.
        b.addCollapsibleGroup("common_numbers", "通用动态数值调整 (点击展开)", numEntries);

        b.endGroup();

        // ==============================================================
        // 5. 实体 AI 与行为设置
        // ==============================================================
        b.startGroup("实体行为与AI控制");

        // 5.1 攻击目标
        List<StructureEntry> targetChildTemplate = list(
                eEntity("mobId", "攻击者", "minecraft:zombie"),
                eEntity("Target", "目标", "minecraft:pig"),
                translated(eString("targetRule", "solsanor.common.target_rule", ""))
        );
        // Target rows default to zombie attacking pig; the empty targetRule field has a
        // language-key label, so it alone is translated.
        b.addDynamicGroup("target_data_list", "AI攻击目标映射表 (点击展开/添加)", "", targetChildTemplate, "eod_target_entry");

        // 5.2 实体替换
        List<StructureEntry> replaceChildTemplate = list(
                eString("source", "原始实体类型", "minecraft:MONSTER"),
                eEntity("target", "替换为", "minecraft:zombie")
        );
        // Replacement rows pair a source string with an entity id; the source default is free
        // text, not an entity entry.
        b.addDynamicGroup("replace_data_list", "实体替换映射配置 (点击展开/添加)", "", replaceChildTemplate, "eod_replace_entry");

        // 5.3 Behavior data
        List<StructureEntry> behaviorChildTemplate = list(
                eEnum("type", "规则类型", "banlist", List.of("banlist", "FollowBlockBreak", "EquipChestMob")),
                eString("name", "规则名称", ""),
                eString("value", "匹配值", "")
        );
        // The rule type is limited to three inline options, defaulting to banlist.
        b.addDynamicGroup("behavior_data_list", "AI黑名单与方块交互规则 (点击展开/添加)", "", behaviorChildTemplate, "eod_behavior_entry");

        // 5.4 钓鱼竿配置
        List<StructureEntry> fishingEntries = list(
                eFloat("fishingStealChance", "每次钓走玩家的物品概率", cd.fishingStealChance, 0.0f, 1.0f)
        );
        // One float, with step 0.01 from its 0..1 range.
        b.addCollapsibleGroup("fishing_ai_control", "钓鱼竿僵尸AI控制 (点击展开)", fishingEntries);

        b.endGroup();

        // ==============================================================
        // 6. Tacz Data (枪械数据)
        // ==============================================================
        b.startGroup("TACZ 枪械配置");
        // TACZ row defaults are literals here rather than values read from a config object. The
        // move_sped step is (10-0.1)/100 = 0.099.
        List<StructureEntry> taczChildTemplate = list(
                eString("id", "枪械ID(如ak47)", ""),
                eEnum("FireMode", "射击模式", "AUTO", FIRE_MODE_OPTS),
                eBool("AmmoInBarrel", "需要弹药", true),
                eInt("weight", "生成权重", 40, 0, 100),
                eInt("radius", "攻击半径", 22, 0, 64),
                eFloat("move_sped", "移动速度", 1.0f, 0.1f, 10.0f),
                eInt("attadk_speed", "射击/攻击间隔", 20, 1, 200)
        );
        // Each added row is created from the TACZ template under templateId eod_tacz_entry.
        b.addDynamicGroup("tacz_data_list", "枪械 AI 配置列表 (点击展开/添加)", "", taczChildTemplate, "eod_tacz_entry");

        b.endGroup();

        // ==============================================================
        // 7. 装备与属性 (Attributes & Armors)
        // ==============================================================
        b.startGroup("装备与属性增益")
                .addInt("ArrmorSpawnMax", "盔甲尝试生成次数", armors.ArrmorSpawnMax, 0, 20);

        // 属性映射
        List<StructureEntry> attrChildTemplate = list(
                eRegistry("attribute", "id", "属性ID", ""),
                eEntity("EntityID", "目标实体", "minecraft:zombie"),
                eString("value", "属性增益公式", "0.45"),
                eBool("use_graph", "启用节点运算（关闭则使用原公式）", false),
                calculationEditor(),
                eInt("start", "生效天数", 1, 0, 1000),
                eInt("end", "失效天数", 100, 0, 1000),
                eFloat("max", "属性上限", 1.0f, 0.0f, 99999.0f)
        );
        // Each attribute row keeps the text formula in value alongside use_graph and the node
        // editor; on save, the validator compiles the graph only in rows whose use_graph is true.
        b.addDynamicGroup("attributes_data_list", "动态属性增益配置 (点击展开/添加)", "", attrChildTemplate, "eod_attribute_entry");

        // 盔甲配置
        List<StructureEntry> armorChildTemplate = list(
                eItem("id", "盔甲物品", "minecraft:air"),
                eDouble("chance", "生成概率", 0.5, 0.0, 1.0),
                eBool("enchanted", "允许附魔", true),
                eEnum("slot", "穿戴槽位", "CHEST", SLOT_OPTIONS),
                eString("tag", "NBT标签", ""),
                eInt("day", "生效天数", 0, 0, Integer.MAX_VALUE),
                eInt("end_day", "失效天数", Integer.MAX_VALUE, 0, Integer.MAX_VALUE),
                eDynamicGroup("enchantes_list", "附魔列表 (展开/添加)", "",
                        list(eRegistry("enchantment", "id", "附魔ID", ""),
                                eDouble("chance", "附魔概率", 0.0, 0.0, 1.0),
                                eInt("level", "初始等级", 1, 1, 10),
                                eInt("maxLevel", "最大等级", 5, 1, 10)),
                        "eod_armor_enchants")
        );
        // Every armour row carries its own nested enchantment list. end_day defaults to
        // Integer.MAX_VALUE, which is also its upper bound.
        b.addDynamicGroup("armor_data_list", "生物装备生成配置 (点击展开/添加)", "", armorChildTemplate, "eod_armor_entry");

        // 7.3 武器配置
        List<StructureEntry> weaponChildTemplate = list(
                eItem("id", "武器物品", "minecraft:wooden_sword"),
                eDouble("chance", "生成概率", 0.15, 0.0, 1.0),
                eBool("enchanted", "允许附魔", false),
                eString("tag", "NBT标签", ""),
                eInt("day", "生效天数", 0, 0, Integer.MAX_VALUE),
                eInt("end_day", "失效天数", Integer.MAX_VALUE, 0, Integer.MAX_VALUE),
                eDynamicGroup("enchantes_list", "附魔列表 (展开/添加)", "动态添加/删除附魔",
                        list(eRegistry("enchantment", "id", "附魔ID", ""),
                                eDouble("chance", "附魔概率", 0.0, 0.0, 1.0),
                                eInt("level", "初始等级", 1, 1, 10),
                                eInt("maxLevel", "最大等级", 5, 1, 10)),
                        "eod_weapon_enchants")
        );
        // Weapon rows mirror armour rows without the slot field; the nested enchantment group has
        // its own templateId and freshly built child entries.
        b.addDynamicGroup("weapon_data_list", "武器生成配置 (点击展开/添加)", "", weaponChildTemplate, "eod_weapon_entry");

        // 7.4 工具配置
        List<StructureEntry> toolChildTemplate = list(
                eItem("id", "工具物品", "minecraft:iron_pickaxe"),
                eDouble("chance", "生成概率", 0.15, 0.0, 1.0),
                eBool("enchanted", "允许附魔", false),
                eString("tag", "NBT标签", ""),
                eInt("day", "生效天数", 0, 0, Integer.MAX_VALUE),
                eInt("end_day", "失效天数", Integer.MAX_VALUE, 0, Integer.MAX_VALUE),
                eDynamicGroup("enchantes_list", "附魔列表 (展开/添加)", "动态添加/删除附魔",
                        list(eRegistry("enchantment", "id", "附魔ID", ""),
                                eDouble("chance", "附魔概率", 0.0, 0.0, 1.0),
                                eInt("level", "初始等级", 1, 1, 10),
                                eInt("maxLevel", "最大等级", 5, 1, 10)),
                        "eod_tool_enchants")
        );
        // Same layout as weapon rows, with a pickaxe default and a distinct enchantment
        // templateId.
        b.addDynamicGroup("tool_data_list", "工具生成配置 (点击展开/添加)", "", toolChildTemplate, "eod_tool_entry");

        b.endGroup();

        // ==============================================================
        // 8. 掉落物配置
        // ==============================================================
        b.startGroup("自定义生物掉落");

        // data 列表中的每个掉落配置
        List<StructureEntry> dropEntries = new ArrayList<>();
        // Drop tables are listed in sorted key order, like day stages, so display order does not
        // depend on map iteration.
        String[] dropKeys = drops.data.keySet().toArray(new String[0]);
        Arrays.sort(dropKeys);
        for (String key : dropKeys) {
            DropsBuild.DropInfo info = drops.data.get(key);
            // A fresh children list per table, so no two collapsibles share entries.
            List<StructureEntry> children = new ArrayList<>();
            // info.entitys is an array: Arrays.asList views it, the ArrayList copies it, and
            // eStringList copies again, so the default never aliases the config object's array.
            children.add(eRegistryList("entity", "entitys", "适用实体列表", new ArrayList<>(Arrays.asList(info.entitys))));
            children.add(eInt("day", "生效天数", info.day, 0, 1000));
            children.add(eInt("end", "失效天数", info.end, 0, 1000));
            // The item row template is rebuilt for each table rather than shared.
            List<StructureEntry> itemChildTemplate = list(
                    eItem("ItemId", "物品", "minecraft:air"),
                    eInt("weight", "权重", 100, 0, 1000),
                    eInt("min", "最小数量", 1, 0, 64),
                    eInt("max", "最大数量", 3, 0, 64),
                    eDouble("chance", "掉落概率", 0.25, 0.0, 1.0),
                    eString("tag", "NBT标签", "")
            );
            children.add(eDynamicGroup("items_list", "掉落物列表 (展开/添加)", "",
                    itemChildTemplate, "eod_drops_items"));
            // The label is the literal prefix plus the raw key and is not marked as a language
            // key.
            dropEntries.add(eCollapsible("data." + key, "掉落: " + key, children));
        }
        b.addCollapsibleGroup("drops_list", "生物掉落表列表 (点击展开)", dropEntries);

        b.endGroup();

        // ==============================================================
        // 9. 自然事件配置 (Dimensionbuild)
        // ==============================================================
        b.startGroup("自然事件");

        // Some keys differ from the fields they read: base_chance comes from
        // dim.bloodMoonBaseChance and daily_increment from dim.bloodMoonDailyIncrement.
        List<StructureEntry> bloodMoonEntries = list(
                eBool("enable", "血月启用", dim.enable),
                eBool("chat_show", "血月聊天框广播", dim.chat_show),
                eBool("sleep", "血月允许睡觉", dim.sleep),
                eFloat("spawn_weight", "血月刷怪倍率", dim.spawn_weight, 0.0f, 10.0f),
                eFloat("base_chance", "血月基础概率(0-1)", dim.bloodMoonBaseChance, 0.0f, 1.0f),
                eFloat("daily_increment", "每天增加概率(0-1)", dim.bloodMoonDailyIncrement, 0.0f, 1.0f)
        );
        b.addCollapsibleGroup("blood_moon_control", "血月 (点击展开)", bloodMoonEntries);

        // The enable default comes from Enablebuild's Data map rather than Dimensionbuild. It is
        // read without the true fallback used by the switch loops, so the map must hold
        // acid_rain_enable.
        List<StructureEntry> acidRainEntries = list(
                eBool("acid_rain_enable", "酸雨启用", ed.Data.get("acid_rain_enable").enable),
                eInt("acid_rain_duration_minutes", "酸雨持续时间(分钟)", dim.acid_rain_duration_minutes, 1, 240),
                eFloat("acid_rain_damage", "酸雨默认伤害", dim.acid_rain_damage, 0.0f, 100.0f)
        );
        b.addCollapsibleGroup("acid_rain_control", "酸雨 (点击展开)", acidRainEntries);

        // Same source for the enable default as acid rain; Data must hold spawn_meteor_enable.
        List<StructureEntry> meteorEntries = list(
                eBool("spawn_meteor_enable", "陨石启用", ed.Data.get("spawn_meteor_enable").enable),
                eInt("spawn_meteor_radius", "陨石生成半径", dim.spawn_meteor_radius, 1, 24),
                eInt("spawn_meteor_max", "陨石生成上限", dim.spawn_meteor_max, 0, 100)
        );
        b.addCollapsibleGroup("meteor_control", "陨石 (点击展开)", meteorEntries);

        b.endGroup();

        // ==============================================================
        // 10. 天灾事件调度 (类型独立权重/日期/时长)
        // ==============================================================
        b.startGroup("天灾事件");

        List<StructureEntry> scheduleEntries = new ArrayList<>();
        // Every entry in EventScheduleBuild.TYPES must have a rule in dim.events.rules, since its
        // fields are read directly. Keys are built from prefix(type) plus a suffix.
        for (ModeEventType type : EventScheduleBuild.TYPES) {
            EventScheduleBuild.Rule rule = dim.events.rules.get(type);
            String prefix = EventScheduleBuild.prefix(type);
            // Any type not named in the switch, including METEOR, gets the meteor label through
            // the default branch.
            String label = switch (type) {
                case BLOOD -> "血月（仅夜间）";
                case ACID_RAIN -> "酸雨（第8天起，全天）";
                case EARTHQUAKE -> "地震（全天）";
                case TIME -> "无灾难";
                default -> "陨石（全天）";
            };
            // Weight, earliest day and latest day are added for every type, each bounded
            // 0..1000000.
            scheduleEntries.add(eInt(prefix + "weight", label + " 抽取权重", rule.weight, 0, 1_000_000));
            scheduleEntries.add(eInt(prefix + "min_day", label + " 最早天数", rule.minDay, 0, 1_000_000));
            scheduleEntries.add(eInt(prefix + "max_day", label + " 最晚天数", rule.maxDay, 0, 1_000_000));
            // Only earthquake and meteor get duration entries, so BLOOD yields three entries and
            // EARTHQUAKE five.
            if (type == ModeEventType.EARTHQUAKE || type == ModeEventType.METEOR) {
                // Durations are in ticks, between 20 and 240000; the label gives 1000 ticks as one
                // in-game hour.
                scheduleEntries.add(eInt(prefix + "min_duration_ticks", label + " 最短持续tick（1000=游戏1小时）", rule.minDuration, 20, 240_000));
                scheduleEntries.add(eInt(prefix + "max_duration_ticks", label + " 最长持续tick", rule.maxDuration, 20, 240_000));
            }
        }
        // All scheduled event types share one collapsible.
        b.addCollapsibleGroup("event_schedule", "事件权重、日期与时长（仍受原有阶段和开关限制）", scheduleEntries);

        b.endGroup();

        // ==============================================================
        // 11. 入侵系统配置 (InvasionBuild)
        // ==============================================================
        b.startGroup("入侵系统")
                .addLong("invasion_max_time", "入侵冷却间隔（服务器 tick，24000=20分钟）", inv.max_time, 0L, 2400000L);

        // Invasion events are listed in the map's iteration order, unsorted.
        List<StructureEntry> invasionEntries = new ArrayList<>();
        for (String key : inv.invasionSettings.keySet()) {
            InvasionBuild.InvasionSettings is = inv.invasionSettings.get(key);
            List<StructureEntry> children = new ArrayList<>();
            children.add(eInt("weight", "触发权重", is.weight, 0, 1000));
            children.add(eFloat("probability", "成功概率", is.probability, 0.0f, 1.0f));
            // Dotted keys such as InvasionCount.min spell out the nested field path the default is
            // read from.
            children.add(eInt("InvasionCount.min", "入侵波次-最小", is.InvasionCount.min, 0, 50));
            children.add(eInt("InvasionCount.max", "入侵波次-最大", is.InvasionCount.max, 0, 50));
            children.add(eInt("time_range.min", "独立周期触发时间-最小", is.time_range.min, 0, 24000));
            children.add(eInt("time_range.max", "独立周期触发时间-最大", is.time_range.max, 0, 24000));
            // List.of spreads is.dim into one element per dimension; it throws
            // NullPointerException if the array or any element is null, so both must be non-null.
            children.add(eRegistryList("dimension", "dimensions", "触发维度列表", new ArrayList<>(List.of(is.dim))));
            children.add(eInt("maxEntity", "最大实体上限", is.maxEntity, 0, 500));
            children.add(eInt("pos_max", "选点数量", is.pos_max, 0, 50));
            children.add(eInt("pos_range.min", "生成距离-最小", is.pos_range.min, 0, 128));
            children.add(eInt("pos_range.max", "生成距离-最大", is.pos_range.max, 0, 128));
            children.add(eInt("day_", "生效天数", is.day_, 0, 1000));
            children.add(eInt("end_day", "失效天数", is.end_day, 0, 1000));
            children.add(eInt("spawn_interval", "每只出生间隔(tick)", is.spawn_interval, 1, 200));
            children.add(eInt("wave_interval", "波次间隔(tick)", is.wave_interval, 20, 12000));
            // Every environment.* entry below reads its default from this one
            // EnvironmentConditions object.
            EnvironmentConditions env = is.environment;
            children.add(eInt("environment.min_block_light", "最小方块光照", env.min_block_light, 0, 15));
            children.add(eInt("environment.max_block_light", "最大方块光照", env.max_block_light, 0, 15));
            children.add(eInt("environment.min_sky_light", "最小天空光照", env.min_sky_light, 0, 15));
            children.add(eInt("environment.max_sky_light", "最大天空光照", env.max_sky_light, 0, 15));
            children.add(eInt("environment.min_height", "最低出生高度", env.min_height, -2048, 2048));
            children.add(eInt("environment.max_height", "最高出生高度", env.max_height, -2048, 2048));
            children.add(eInt("environment.vertical_search", "上下搜寻高度", env.vertical_search, 0, 64));
            // The sky_access default must be one of any, open or covered to fall within the
            // offered options; the weather and fluid enums below follow the same rule.
            children.add(eEnum("environment.sky_access", "露天条件", env.sky_access, List.of("any", "open", "covered")));
            children.add(eEnum("environment.weather", "天气条件", env.weather, List.of("any", "clear", "rain", "thunder")));
            children.add(eEnum("environment.fluid", "液体条件", env.fluid, List.of("any", "dry", "water", "lava")));
            children.add(eBool("environment.sturdy_ground", "需要稳固地面", env.sturdy_ground));
            // Block and biome lists use List.of like the dimensions, so the same non-null
            // requirement holds for all four arrays.
            children.add(eRegistryList("block", "environment.floor_blocks", "允许地面(留空不限，支持#标签)", new ArrayList<>(List.of(env.floor_blocks))));
            children.add(eRegistryList("block", "environment.denied_floor_blocks", "禁止地面(支持#标签)", new ArrayList<>(List.of(env.denied_floor_blocks))));
            children.add(eRegistryList("biome", "environment.biomes", "允许群系(留空不限，支持#标签)", new ArrayList<>(List.of(env.biomes))));
            children.add(eRegistryList("biome", "environment.denied_biomes", "禁止群系(支持#标签)", new ArrayList<>(List.of(env.denied_biomes))));
            children.add(eBool("environment.avoid_player_view", "避开玩家视线出生", env.avoid_player_view));
            children.add(eInt("environment.min_player_distance", "距任意玩家至少(格)", env.min_player_distance, 0, 128));
            children.add(eInt("environment.visible_distance", "视线检查距离(格)", env.visible_distance, 0, 128));
            children.add(eFloat("environment.min_spacing", "怪物出生间距(格)", env.min_spacing, 0.0f, 16.0f));
            // Built anew for each invasion key. It nests three dynamic groups; the attribute one
            // carries use_graph and the node editor, and because the validator recurses through
            // maps and lists it reaches those graphs inside invasion rows as well.
            List<StructureEntry> entityChildTemplate = list(
                    eEntity("id", "实体ID", "minecraft:zombie"),
                    eInt("max_count.min", "生成次数-最小", 1, 0, 50),
                    eInt("max_count.max", "生成次数-最大", 3, 0, 50),
                    eString("tag", "NBT标签", ""),
                    eFloat("probability", "生成概率", 1.0f, 0.0f, 1.0f),
                    eDynamicGroup("effectSetting_list", "药水效果 (展开/添加)", "",
                            list(eRegistry("effect", "ef_id", "效果ID", ""),
                                    eInt("level.min", "等级-最小", 1, 0, 10),
                                    eInt("level.max", "等级-最大", 3, 0, 10),
                                    eInt("leftTime.min", "持续时间-最小", 200, 0, 9999),
                                    eInt("leftTime.max", "持续时间-最大", 600, 0, 9999),
                                    eBool("show_ef", "显示粒子", true),
                                    eFloat("probability", "施加概率", 1.0f, 0.0f, 1.0f)),
                            "eod_invasion_effect"),
                    eDynamicGroup("arrmorSetting_list", "装备设置 (展开/添加)", "",
                            list(eItem("arrmor_id", "装备物品", "minecraft:air"),
                                    eEnum("slot", "装备槽位", "chest", List.of("head", "chest", "legs", "feet", "mainhand", "offhand")),
                                    eString("tag", "NBT标签", ""),
                                    eInt("durability", "耐久度", 100, 0, 9999),
                                    eBool("on_drop", "掉落装备", false),
                                    eFloat("probability", "装备概率", 1.0f, 0.0f, 1.0f)),
                            "eod_invasion_armor"),
                    eDynamicGroup("attributeSetting_list", "属性设置 (展开/添加)", "",
                            list(eRegistry("attribute", "id", "属性ID", ""),
                                    eString("evl", "属性值", "30"),
                                    eBool("use_graph", "启用节点运算（关闭则使用原公式）", false),
                                    calculationEditor()),
                            "eod_invasion_attribute")
            );
            // Wave entities become the last child of each invasion's collapsible.
            children.add(eDynamicGroup("entitySetting_list", "实体波次配置 (展开/添加)", "",
                    entityChildTemplate, "eod_invasion_entity"));
            // The child prefix is "invasionSettings." plus the key, and the raw key serves as the
            // label.
            invasionEntries.add(eCollapsible("invasionSettings." + key, key, children));
        }
        b.addCollapsibleGroup("invasion_list", "入侵事件列表 (点击展开)", invasionEntries);

        b.endGroup();

        // ==============================================================
        // 12. 刷怪控制器配置
        // ==============================================================
        b.startGroup("刷怪规则控制");

        // No helper exists for number lists, so the weights entry is built directly with the
        // number_list type and a one-element default of 1.0. Many condition defaults equal their
        // lower bound of -1.
        List<StructureEntry> spawnerChildTemplate = list(
                eString("name", "阶段名称（自定义备注，便于辨认）", ""),
                eRegistryList("entity", "mobs", "生成实体列表", new ArrayList<>(List.of("minecraft:zombie"))),
                new StructureEntry("weights", "number_list", "权重列表", new ArrayList<>(List.of(1.0f))),
                eFloat("per_second", "每秒生成概率", 0.1f, 0.0f, 1.0f),
                eInt("attempts", "生成尝试次数", 3, 0, 50),
                eInt("min_spawn", "单次最小数量", 1, 0, 50),
                eInt("max_spawn", "单次最大数量", 3, 0, 50),
                eInt("group_distance", "群体分散距离", 4, -1, 32),
                eRegistryList("dimension", "conditions.dimensions", "生效维度列表", new ArrayList<>(List.of("minecraft:overworld"))),
                eInt("conditions.min_dist", "水平距离-最小", -1, -1, 256),
                eInt("conditions.max_dist", "水平距离-最大", 64, -1, 256),
                eInt("conditions.vertical_min_dist", "垂直距离-最小", -1, -1, 256),
                eInt("conditions.vertical_max_dist", "垂直距离-最大", 32, -1, 256),
                eInt("conditions.min_day_count", "天数限制-最小", -1, -1, 9999),
                eInt("conditions.max_day_count", "天数限制-最大", -1, -1, 9999),
                eInt("conditions.min_height", "高度限制-最小", -64, -64, 320),
                eInt("conditions.max_height", "高度限制-最大", 320, -64, 320),
                eBool("conditions.check_block_light", "检查方块光照", false),
                eInt("conditions.min_block_light", "方块光照-最小", -1, -1, 16),
                eInt("conditions.max_block_light", "方块光照-最大", -1, -1, 16),
                eBool("conditions.check_sky_light", "检查天空光照", false),
                eInt("conditions.min_sky_light", "天空光照-最小", -1, -1, 16),
                eInt("conditions.max_sky_light", "天空光照-最大", -1, -1, 16),
                eBool("conditions.in_liquid", "允许液体中", false),
                eBool("conditions.in_water", "允许水中", false),
                eBool("conditions.in_lava", "允许岩浆中", false),
                eBool("conditions.in_air", "允许空中生成", false),
                eBool("conditions.in_cave", "允许矿洞生成", false),
                eBool("conditions.in_ground", "允许地面生成", true),
                eBool("conditions.no_restrictions", "无视任何限制", false),
                eBool("conditions.valid_spawn", "检查有效方块表面", false),
                eBool("conditions.sturdy", "检查坚固顶面", false),
                eBool("conditions.is_night", "仅限夜晚", false),
                eInt("conditions.max_this", "同类上限", -1, -1, 500),
                eInt("conditions.max_local", "局部上限", -1, -1, 500),
                eInt("conditions.max_total", "全局上限", -1, -1, 9999),
                eInt("conditions.max_hostile", "敌对实体上限", -1, -1, 9999),
                eInt("conditions.max_peaceful", "被动实体上限", -1, -1, 9999),
                eInt("conditions.max_neutral", "中立实体上限", -1, -1, 9999)
        );
        // Spawn rule rows are created from this template under eod_spawner_rule.
        b.addDynamicGroup("rules_data_list", "生成规则配置表 (点击展开/添加)", "", spawnerChildTemplate, "eod_spawner_rule");

        b.endGroup();

        // ==============================================================
        // 13. 消息广播配置 (LanguageBuild)
        // ==============================================================
        b.startGroup("消息广播配置");

        // Messages are listed in the map's iteration order.
        List<StructureEntry> langEntries = new ArrayList<>();
        for (String key : lang.data.keySet()) {
            LanguageBuild.LanguageMsgData lm = lang.data.get(key);
            // eventMode and time defaults come from enum names, so they must appear in
            // EVENT_MODE_OPTS and TIME_TYPE_OPTS. lm.pre is an array that List.of spreads and
            // eStringList then copies; day and endDay accept -1.
            List<StructureEntry> children = list(
                    eInt("day", "生效天数", lm.day, -1, 1000),
                    eInt("endDay", "失效天数", lm.endDay, -1, 1000),
                    eString("msg", "消息 Key / 文本", lm.msg),
                    eString("title", "屏幕大标题（留空不显示）", lm.title),
                    eEnum("eventMode", "触发事件类型", lm.eventMode.name(), EVENT_MODE_OPTS),
                    eEnum("time", "触发时间节点", lm.time.name(), TIME_TYPE_OPTS),
                    eStringList("pre", "前置条件列表", List.of(lm.pre)),
                    eInt("weight", "权重", lm.weight, 0, 1000)
            );
            // Each message becomes a collapsible keyed "data." plus its key, labelled with the raw
            // key.
            langEntries.add(eCollapsible("data." + key, key, children));
        }
        b.addCollapsibleGroup("lang_data_list", "广播消息配置列表 (点击展开)", langEntries);

        b.endGroup();

        // ==============================================================
        // 14. 终焉之龙首领
        // ==============================================================
        b.startGroup("终焉之龙首领");
        // Built only to supply the defaults read below.
        CorpseDragonBuild dragon = new CorpseDragonBuild();
        // All dragon settings go in one collapsible. Some ranges are narrow, such as beam windup
        // 60..80. airborneFraction over 0.5..0.99 gets step 0.0049 raised to 0.01. The dimensions
        // default is copied by eStringList, so edits never reach dragon.dimensions.
        b.addCollapsibleGroup(
                "corpse_dragon_settings",
                "诞生、技能与性能预算",
                list(
                        eBool("enabled", "启用僵尸坍缩诞生", dragon.enabled),
                        eInt("maximumDaysOverride", "最大天数覆盖（-1 使用天数阶段最大结束天）", dragon.maximumDaysOverride, -1, 1_000_000),
                        eInt("minimumZombies", "坍缩所需僵尸数量", dragon.minimumZombies, 10, 128),
                        eInt("clusterRadius", "僵尸聚集半径", dragon.clusterRadius, 8, 64),
                        eInt("playerScanRadius", "玩家周围检测半径", dragon.playerScanRadius, 24, 128),
                        eInt("scanIntervalTicks", "检测间隔（每次轮询一位玩家）", dragon.scanIntervalTicks, 20, 24_000),
                        eInt("collapseTicks", "僵尸坍缩持续 tick", dragon.collapseTicks, 40, 400),
                        eInt("existingDragonExclusionRadius", "现有终焉之龙排斥半径", dragon.existingDragonExclusionRadius, 128, 1024),
                        eRegistryList("dimension", "dimensions", "允许自然诞生的维度", dragon.dimensions),
                        eDouble("manualHealth", "普通型总生命值（变种按原血条比例提高）", dragon.manualHealth, 1.0, 1_000_000.0),
                        eDouble("birthHealthBonus", "自然诞生额外生命值", dragon.birthHealthBonus, 1.0, 1_000_000.0),
                        eDouble("inheritedHealthFraction", "继承每只被坍缩僵尸最大生命值比例", dragon.inheritedHealthFraction, 0.0, 10.0),
                        eDouble("armor", "基础护甲", dragon.armor, 0.0, 1_000.0),
                        eDouble("bloodMoonAttributeMultiplier", "龙的血月生命、攻击、护甲倍率（移速不变）", dragon.bloodMoonAttributeMultiplier, 1.0, 10.0),
                        eInt("followRange", "追踪距离", dragon.followRange, 48, 256),
                        eDouble("patrolSpeed", "地面巡逻速度（格/tick）", dragon.patrolSpeed, 0.1, 2.0),
                        eDouble("chaseSpeed", "地面追击速度（格/tick）", dragon.chaseSpeed, 0.1, 3.0),
                        eDouble("flightSpeed", "飞行速度（格/tick）", dragon.flightSpeed, 0.2, 6.0),
                        eDouble("ascentSpeed", "爬升速度（格/tick）", dragon.ascentSpeed, 0.2, 4.0),
                        eInt("patrolFlightIntervalTicks", "无目标飞行巡逻间隔 tick", dragon.patrolFlightIntervalTicks, 80, 2400),
                        eInt("patrolFlightDurationTicks", "每段空中巡逻持续 tick", dragon.patrolFlightDurationTicks, 80, 2400),
                        eDouble("airborneFraction", "空中巡逻时间比例", dragon.airborneFraction, 0.5, 0.99),
                        eInt("groundRestMinTicks", "短暂落地停留最短 tick", dragon.groundRestMinTicks, 20, 600),
                        eInt("groundRestMaxTicks", "短暂落地停留最长 tick", dragon.groundRestMaxTicks, 20, 1200),
                        eDouble("minimumDamage", "属性攻击最小伤害", dragon.minimumDamage, 0.1, 1_000.0),
                        eDouble("maximumDamage", "属性攻击最大伤害", dragon.maximumDamage, 0.1, 10_000.0),
                        eInt("beamRange", "灭世光线长度", dragon.beamRange, 48, 256),
                        eInt("beamWindupTicks", "灭世光线锁定落点后预警 tick（3–4 秒）", dragon.beamWindupTicks, 60, 80),
                        eInt("beamActiveTicks", "灭世光线持续发射 tick", dragon.beamActiveTicks, 40, 160),
                        eInt("headComboMax", "单轮压头连咬最多次数", dragon.headComboMax, 1, 3),
                        eInt("headComboIntervalTicks", "压头连咬间隔 tick", dragon.headComboIntervalTicks, 6, 30),
                        eInt("headComboCooldownTicks", "压头连咬结束后冷却 tick", dragon.headComboCooldownTicks, 40, 240),
                        eDouble("headAttackRange", "头部接触攻击范围（格）", dragon.headAttackRange, 8.0, 18.0),
                        eDouble("corruptBreathDamage", "腐化吐息每次持续伤害", dragon.corruptBreathDamage, 0.1, 100.0),
                        eInt("summonMinCount", "召唤吼叫僵尸数量下限", dragon.summonMinCount, 10, 15),
                        eInt("summonMaxCount", "召唤吼叫僵尸数量上限", dragon.summonMaxCount, 10, 15),
                        eInt("summonNearbyLimit", "召唤范围内僵尸家族总数上限", dragon.summonNearbyLimit, 10, 30),
                        eInt("summonRadius", "召唤吼叫僵尸名额检测半径", dragon.summonRadius, 16, 96),
                        eInt("summonCooldownTicks", "召唤吼叫最短间隔 tick", dragon.summonCooldownTicks, 100, 2400),
                        eDouble("tailLaunchChance", "摆尾击飞概率", dragon.tailLaunchChance, 0.0, 1.0),
                        eDouble("devourBelowHealthFraction", "吞噬触发生命比例", dragon.devourBelowHealthFraction, 0.05, 0.95),
                        eDouble("devourChance", "残血吞噬概率", dragon.devourChance, 0.0, 1.0),
                        eDouble("devourHealMin", "吞噬回复最大生命比例下限", dragon.devourHealMin, 0.0, 1.0),
                        eDouble("devourHealMax", "吞噬回复最大生命比例上限", dragon.devourHealMax, 0.0, 1.0),
                        eInt("passivePhysicalTicks", "物理免疫持续 tick", dragon.passivePhysicalTicks, 20, 12_000),
                        eInt("passiveDamageTicks", "狂怒持续 tick", dragon.passiveDamageTicks, 20, 12_000),
                        eInt("passiveHealTicks", "再生最长持续 tick", dragon.passiveHealTicks, 20, 12_000),
                        eInt("passiveRangedTicks", "远程免疫持续 tick", dragon.passiveRangedTicks, 20, 12_000),
                        eInt("passivePortalTicks", "虫洞持续 tick", dragon.passivePortalTicks, 20, 12_000),
                        eInt("passiveRepelTicks", "斥力持续 tick", dragon.passiveRepelTicks, 20, 12_000),
                        eDouble("passiveDamageBonus", "狂怒伤害加成", dragon.passiveDamageBonus, 0.0, 10.0),
                        eDouble("passiveHealFraction", "再生总治疗比例", dragon.passiveHealFraction, 0.0, 1.0),
                        eDouble("probeMultiplier", "探测后下一次伤害倍率", dragon.probeMultiplier, 1.0, 10.0),
                        eInt("probeDurationTicks", "探测易伤有效 tick", dragon.probeDurationTicks, 20, 12_000),
                        eDouble("beamMouthForwardOffset", "嘴部发射点前移", dragon.beamMouthForwardOffset, -2.0, 10.0),
                        eDouble("beamMouthVerticalOffset", "嘴部发射点垂直偏移", dragon.beamMouthVerticalOffset, -2.0, 10.0),
                        eInt("tremorIntervalTicks", "震荡侦测最短间隔 tick", dragon.tremorIntervalTicks, 40, 1200),
                        eInt("skillCooldownTicks", "技能间隔 tick", dragon.skillCooldownTicks, 5, 1200),
                        eInt("diveHeight", "俯冲爬升高度", dragon.diveHeight, 16, 96),
                        eInt("diveImpactRadius", "俯冲破坏半径", dragon.diveImpactRadius, 8, 48),
                        eDouble("diveChance", "战斗飞行后俯冲选择概率", dragon.diveChance, 0.0, 1.0),
                        eInt("diveCooldownTicks", "俯冲最短间隔 tick", dragon.diveCooldownTicks, 100, 2400),
                        eInt("meteorCooldownTicks", "空中陨石雨最短间隔 tick", dragon.meteorCooldownTicks, 160, 24_000),
                        eInt("meteorWarningTicks", "陨石雨落下前预警 tick", dragon.meteorWarningTicks, 30, 200),
                        eInt("meteorReleaseIntervalTicks", "陨石雨逐颗生成间隔 tick", dragon.meteorReleaseIntervalTicks, 6, 24),
                        eDouble("meteorMinimumSpacing", "陨石雨落点中心最小间距", dragon.meteorMinimumSpacing, 3.0, 6.0),
                        eInt("meteorCountMin", "陨石雨数量下限", dragon.meteorCountMin, 1, 15),
                        eInt("meteorCountMax", "陨石雨数量上限", dragon.meteorCountMax, 1, 15),
                        eInt("meteorRadiusMin", "技能陨石半径下限（格）", dragon.meteorRadiusMin, 1, 5),
                        eInt("meteorRadiusMax", "技能陨石半径上限（格）", dragon.meteorRadiusMax, 1, 5),
                        eDouble("meteorFallAcceleration", "技能陨石落下加速度（格/tick²）", dragon.meteorFallAcceleration, 0.05, 1.5),
                        eDouble("meteorFallMaxSpeed", "技能陨石落下最大速度（格/tick）", dragon.meteorFallMaxSpeed, 4.0, 12.0),
                        eDouble("miniBeamDamageFraction", "翼骷髅光线基础伤害占目标最大生命比例", dragon.miniBeamDamageFraction, 0.01, 1.0),
                        eInt("miniBeamWindupTicks", "翼骷髅光线锁定落点后预警 tick（3–4 秒）", dragon.miniBeamWindupTicks, 60, 80),
                        eInt("miniBeamCooldownTicks", "翼骷髅光线最短间隔 tick", dragon.miniBeamCooldownTicks, 60, 2400),
                        eInt("corpseTicks", "死亡动画与遗体保留 tick", dragon.corpseTicks, 96, 1200),
                        eBool("terrainEnabled", "允许技能破坏方块（仍遵守生物破坏规则）", dragon.terrainEnabled),
                        eInt("blocksPerTick", "每维度每 tick 方块处理总预算", dragon.blocksPerTick, 16, 1024),
                        eInt("maximumFlyingDebris", "每次技能飞散方块数量上限", dragon.maximumFlyingDebris, 0, 64),
                        eInt("adaptationHits", "适应变体同类型伤害适应阈值", dragon.adaptationHits, 1, 100),
                        eDouble("adaptationStep", "适应变体每阶段减伤增长", dragon.adaptationStep, 0.0, 0.5),
                        eDouble("adaptationMax", "适应变体减伤上限", dragon.adaptationMax, 0.0, 0.85)
                )
        );
        // Closes the dragon group before the colossus group opens.
        b.endGroup();

        b.startGroup("丧钟巨像首领");
        // Like the dragon, created only for its default values.
        BellColossusBuild colossus = new BellColossusBuild();
        // The colossus's dimensions list is copied the same way; these nine entries form the
        // group's only collapsible.
        b.addCollapsibleGroup(
                "bell_colossus_settings",
                "世界唯一诞生与基础属性",
                list(
                        eBool("enabled", "启用自然诞生（整个存档仅一次）", colossus.enabled),
                        eInt("spawnDay", "最早自然诞生天数（到期后持续等待有效地点）", colossus.spawnDay, 0, 1_000_000),
                        eDouble("health", "基础生命值", colossus.health, 1.0, 1_000_000.0),
                        eDouble("armor", "基础护甲", colossus.armor, 0.0, 1_000.0),
                        eDouble("armorToughness", "护甲韧性", colossus.armorToughness, 0.0, 1_000.0),
                        eInt("scanIntervalTicks", "检测间隔（每次轮询一位玩家）", colossus.scanIntervalTicks, 20, 24_000),
                        eInt("minimumSpawnDistance", "距玩家最小距离", colossus.minimumSpawnDistance, 8, 96),
                        eInt("maximumSpawnDistance", "距玩家最大距离", colossus.maximumSpawnDistance, 8, 128),
                        eRegistryList("dimension", "dimensions", "允许维度（空列表表示所有维度）", colossus.dimensions)
                )
        );
        // Closes the last group; build follows.
        b.endGroup();

        // A freshly built structure is registered on every run, since registerAll does not guard
        // this path.
        PackerRegistry.getInstance().registerStructure(b.build());
    }

    // ------------------------------------------------------------------
    // Map 结构数据与 POJO 数组 / 单对象之间的转换
    // ------------------------------------------------------------------

    private static final Gson GSON = new Gson();

    /**
     * 将 POJO 数组转换为 {"0": map, "1": map, ...} 格式。
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> pojoArrayToMap(Object[] array) {
        // Keys are decimal indices in insertion order: [a, b] becomes {"0": mapOf(a), "1":
        // mapOf(b)}. The LinkedHashMap keeps that order, which fromMapArray relies on when it
        // reads values back.
        Map<String, Object> map = new LinkedHashMap<>();
        // A null array yields an empty map rather than null.
        if (array == null) return map;
        for (int i = 0; i < array.length; i++) {
            // Each element goes through JSON so it becomes a plain Map; Gson's untyped parse gives
            // numbers back as Double, and a null element becomes a null value.
            map.put(String.valueOf(i), GSON.fromJson(GSON.toJson(array[i]), Map.class));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> castMap(Object raw) {
        // A map is returned as the same instance, so writes go through to raw; the unchecked cast
        // does not check that keys are Strings.
        if (raw instanceof Map) return (Map<String, Object>) raw;
        // Any non-map input, null included, gets a new empty map that is detached from raw, so
        // writes to it are not kept anywhere.
        return new LinkedHashMap<>();
    }

    /**
     * 从 Packer 返回的 Map 中反序列化为 POJO。
     */
    public static <T> T fromMap(Object raw, Class<T> clazz) {
        // The JSON round trip lets Gson match map keys to clazz's fields by name; a null raw
        // yields null.
        return GSON.fromJson(GSON.toJson(raw), clazz);
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] fromMapArray(Object raw, Class<T> clazz) {
        // Non-map input, null included, yields an empty array. Array.newInstance creates a real
        // clazz-typed array, so callers can use the result as T[].
        if (!(raw instanceof Map)) return (T[]) Array.newInstance(clazz, 0);
        Map<String, Object> map = (Map<String, Object>) raw;
        // Length comes from the map's size, and keys are ignored: values fill the array in the
        // map's iteration order, so a LinkedHashMap {"1": x, "0": y} becomes [x, y].
        T[] result = (T[]) Array.newInstance(clazz, map.size());
        int i = 0;
        for (Object val : map.values()) {
            // Each value is converted on its own through JSON, so a malformed row makes Gson throw
            // and the whole call fails.
            result[i++] = GSON.fromJson(GSON.toJson(val), clazz);
        }
        return result;
    }
}
