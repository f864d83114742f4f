/*
 * Holds the settings that the AutoConfig annotation ties to test.json5 under mod id bunkercore,
 * mostly as public fields of plain types, strings, lists, maps and one nested group. Game objects
 * such as items, entity types, dimension keys, equipment and player profiles are kept as strings
 * and turned into live objects only when an accessor is called. Each getter resolves through the
 * built-in registries or UUID parsing and falls back to a fixed value when the text is empty or
 * fails to parse. Each setter writes the string form back into the same field the getter reads.
 */
package org.com.bunkercore.exaple;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.com.bunkercore.blue.endless.jankson.api.annotation.Comment;
import org.com.bunkercore.config.AutoConfig;
import org.com.bunkercore.config.NumberRange;
import org.com.bunkercore.screen.talent.TalentNode;
import org.com.bunkercore.utils.ModConstants;

/**
 * 测试配置模块。
 */
@AutoConfig(fileName = "test.json5", modId = "bunkercore")
public class TestConfig {

    @Comment("【基础设置】配置生成启用.")
    public boolean enabled = true;

    @Comment("是否开启控制台调试日志输出")
    public boolean debugMode = false;

    @Comment("是否启用弹道物理轨迹模拟")
    public boolean enablePhysics = true;

    @Comment("玩家基础生命值加成")
    public double extraHealth = 20.0;

    @Comment("最大子弹携带数量")
    public int maxAmmoCount = 50;

    @Comment("单值浮点数测试")
    public double testDouble = 3.14;

    // ===== 范围数值选择器 =====

    @Comment("整数生成范围 (Min / Max)")
    public NumberRange<Integer> intRange = new NumberRange<>(20, 80);

    @Comment("伤害浮点区间范围 (Min / Max)")
    public NumberRange<Double> doubleRange = new NumberRange<>(1.5, 8.5);

    @Comment("服务器欢迎语")
    public String welcomeMessage = "欢迎来到 BunkerCore 战场！";

    @Comment("战斗难度模式: EASY, NORMAL, HARD, NIGHTMARE")
    public DifficultyMode difficulty = DifficultyMode.HARD;

    // ===== 全局方块与物品选择 =====

    @Comment("默认方块 (物品选择测试)")
    public String defaultBlock = "minecraft:grass_block";

    @Comment("备用方块")
    public String secondaryBlock = "minecraft:stone";

    // ===== 实体与维度通用转换 =====

    @Comment("默认实体类型 (实体选择测试)")
    public String defaultEntity = "minecraft:zombie";

    @Comment("默认游戏维度 (维度选择测试)")
    public String defaultDimension = "minecraft:overworld";

    /**
     * Keys are upper-case slot names; getEntityEquipment lower-cases them before lookup, and
     * setEntityEquipment writes them back upper-cased, so both spellings reach the same slot.
     */
    @Comment("实体默认自定义装备 (HEAD, CHEST, LEGS, FEET, MAINHAND, OFFHAND)")
    public Map<String, String> entityEquipmentIds = new LinkedHashMap<>() {{
        put("HEAD", "minecraft:diamond_helmet");
        put("CHEST", "minecraft:diamond_chestplate");
        put("MAINHAND", "minecraft:diamond_sword");
    }};

    /**
     * Entries are kept in insertion order because this is a LinkedHashMap; setEntityAttributes
     * rebuilds it and drops any entry whose value is null.
     */
    @Comment("实体属性数值映射 (属性 Key -> 数值)")
    public Map<String, Double> entityAttributes = new LinkedHashMap<>() {{
        put("generic.max_health", 100.0);
        put("generic.attack_damage", 12.0);
        put("generic.armor", 10.0);
        put("generic.movement_speed", 0.3);
    }};

    /**
     * The literal here is repeated in getPlayerRect's fallback, so changing one without the other
     * changes what a malformed value resolves to.
     */
    @Comment("矩形选择器目标玩家 UUID")
    public String playerRectUUID = "853c80ef-3c37-49fd-aa49-938b674adae6";

    @Comment("矩形选择器目标玩家 名称")
    public String playerRectName = "Steve";

    @Comment("圆形选择器目标玩家 UUID")
    public String playerCircleUUID = "069a79f4-44e9-4726-a5be-f04027373f60";

    @Comment("圆形选择器目标玩家 名称")
    public String playerCircleName = "Alex";

    // ===== 浮动色彩选择器 =====

    @Comment("主界面主题颜色 (ARGB)")
    public int primaryColor = 0xFF3B82F6;

    @Comment("警告高亮强调色 (ARGB)")
    public int accentColor = 0xFFFF4444;

    // ===== 嵌套组 =====

    @Comment("武器全局属性修正设置")
    public WeaponGlobalStats weaponStats = new WeaponGlobalStats();

    // ===== 交互布尔列表 =====

    @Comment("大量布尔状态开关")
    public List<Boolean> featureToggleList = new ArrayList<>() {{
        add(true);
        add(false);
        add(true);
        add(false);
        add(true);
        add(true);
        add(false);
        add(true);
        add(false);
        add(true);
        add(false);
        add(true);
    }};

    @Comment("默认禁用的物品列表 (List<String>)")
    public List<String> disabledItems = new ArrayList<>() {{
        add("bunkercore:admin_sword"); // 默认禁用的管理员剑
        add("bunkercore:nuke_launcher"); // 默认禁用的核弹发射器
        add("bunkercore:cluster_bomb"); // 默认禁用的集束炸弹
    }};

    @Comment("伤害类型倍率映射 (类型ID -> 倍率)")
    public Map<String, Double> damageModifiers = new LinkedHashMap<>() {{
        put("fire", 1.25);      // 火焰伤害增加 25%
        put("plasma", 1.50);    // 等离子伤害增加 50%
        put("explosion", 2.00); // 爆炸伤害翻倍
    }};

    @Comment("子规则集 Alpha")
    public List<String> subList1 = new ArrayList<>() {{
        add("子项 A1");
        add("子项 A2");
    }};

    @Comment("子规则集 Beta")
    public List<String> subList2 = new ArrayList<>() {{
        add("子项 B1");
        add("子项 B2");
    }};

    // ===== 玩家职业技能天赋树测试节点 =====

    @Comment("玩家职业技能天赋树节点列表")
    public List<TalentNode> talentNodes = new ArrayList<>() {{
        // Order matters: the constructor links nodes by list position, so index 0 must stay
        // talent_1 and index 1 must stay talent_2.
        add(build("talent_1", "基础强化", 0.0f, 0.0f, "minecraft:diamond",
                "circle", null, Arrays.asList("永久提升 2 点攻击力", "消耗 1 技能点"), "demo:learn_talent", "sparkle", null));
        add(build("talent_2", "神圣护盾", 75.0f, -35.0f, "minecraft:nether_star",
                "hexagon", null, Arrays.asList("受击时吸收 4 点伤害", "需要先激活 [基础强化]"), "demo:learn_talent", "enchant", null));
        add(build("talent_3", "虚空风暴", 150.0f, 15.0f, "minecraft:dragon_egg",
                "star", "终极天赋 · 虚空风暴", Arrays.asList("攻击有 15% 概率引发虚空爆炸", "需要先激活 [神圣护盾]"), "demo:learn_talent", "crit", null));
        // 跳跃节点测试：指向 talent_3
        add(build("talent_jump", "回溯之门的传说", -85.0f, 40.0f, "minecraft:ender_pearl",
                "diamond", "跳跃节点", Arrays.asList("点击后视口跳跃到 [虚空风暴]", "并模拟开启该节点"), null, null, "talent_3"));
    }};

    /**
     * Builds one node from its constructor fields, then applies the rest through setters; every
     * setter except setHoverTitle is called even with null, so null callback, particle or jump
     * target values are passed straight to the node.
     */
    private static TalentNode build(String id, String title, float x, float y,
                                    String iconItem, String shape, String hoverTitle,
                                    List<String> hoverDescription, String callbackId,
                                    String particleEffect, String jumpTargetId) {
        TalentNode node = new TalentNode(id, title, x, y, iconItem);
        node.setShape(shape);

        // 悬浮标题为 null 时不设置
        if (hoverTitle != null) {
            node.setHoverTitle(hoverTitle);
        }
        // Copies the description into a new list, so the fixed-size list from Arrays.asList is not
        // handed to the node.
        node.setHoverDescription(new ArrayList<>(hoverDescription));
        node.setCallbackId(callbackId);
        node.setParticleEffect(particleEffect);
        node.setJumpTargetId(jumpTargetId);
        return node;
    }

    /**
     * 初始化节点连接：talent_1 -> talent_2 -> talent_3
     */
    public TestConfig() {
        // Field initializers run before this body, so talentNodes is already filled; any
        // exception, such as a shorter list or a null connection list, is swallowed and the nodes
        // stay unlinked.
        try {
            this.talentNodes.get(0).getConnectedNodeIds().add("talent_2");
            this.talentNodes.get(1).getConnectedNodeIds().add("talent_3");
        } catch (Exception ignore) {
            // 节点缺失时忽略
        }
    }

    // 对外访问器
    public List<TalentNode> getTalentNodes() {
        // Returns the live list, not a copy, so callers that edit it change the config directly.
        if (talentNodes == null) talentNodes = new ArrayList<>();
        return talentNodes;
    }
    /**
     * A null argument is ignored, and a non-null one is copied so later edits to the caller's list
     * do not reach this config.
     */
    public void setTalentNodes(List<TalentNode> list) { if (list != null) this.talentNodes = new ArrayList<>(list); }

    // ============================================================
    // 转换与替换访问器
    // ============================================================

    // ---- 维度 (转换与安全降级兜底：解析失败一律返回主世界) ----

    /**
     * 获取默认游戏维度 Key (解析不到就自动降级返回主世界，避免程序崩溃)
     */
    public ResourceKey<Level> getDefaultDimensionKey() {
        // An empty or null name and any exception while parsing both return Level.f_46428_;
        // otherwise the parsed location is wrapped as a key in Registries.f_256858_.
        if (defaultDimension == null || defaultDimension.isEmpty()) return Level.f_46428_;
        try {
            ResourceLocation loc = ModConstants.getoldResourceLocation(defaultDimension);
            return ResourceKey.m_135785_(Registries.f_256858_, loc);
        } catch (Exception e) {
            return Level.f_46428_; // 解析错误容错降级
        }
    }

    /**
     * Stores the string form of key.m_135782_(), which getDefaultDimensionKey parses back; a null
     * key leaves the field unchanged.
     */
    public void setDefaultDimensionKey(ResourceKey<Level> key) {
        if (key != null) this.defaultDimension = key.m_135782_().toString();
    }

    // ---- 实体属性 ----

    public Map<String, Double> getEntityAttributes() {
        if (entityAttributes == null) entityAttributes = new LinkedHashMap<>();
        return entityAttributes;
    }

    /**
     * Clears and refills the existing map instead of replacing it, so the field is never left null
     * after this call.
     */
    public void setEntityAttributes(Map<String, Double> attributes) {
        if (entityAttributes == null) entityAttributes = new LinkedHashMap<>();
        entityAttributes.clear();
        if (attributes != null) {
            attributes.forEach((key, val) -> {
                if (val != null) entityAttributes.put(key, val);
            });
        }
    }

    // ---- 实体装备 ----

    public Map<EquipmentSlot, Item> getEntityEquipment() {
        // Result is a HashMap, so the slot order of entityEquipmentIds is not kept.
        Map<EquipmentSlot, Item> result = new HashMap<>();
        if (entityEquipmentIds != null) {
            entityEquipmentIds.forEach((slotKey, itemId) -> {
                try {
                    // Lower-cases the stored key before lookup; for example "MAINHAND" is passed
                    // as "mainhand".
                    EquipmentSlot slot = EquipmentSlot.m_20747_(slotKey.toLowerCase());
                    Item item = getItemFromString(itemId);
                    // Entries whose slot is null or whose item resolves to the Items.f_41852_
                    // fallback are skipped, and any exception skips only that entry.
                    if (slot != null && item != Items.f_41852_) result.put(slot, item);
                } catch (Exception ignored) {}
            });
        }
        return result;
    }

    /**
     * Writes each slot as the upper-cased m_20751_() name with the item's registry id; null slots,
     * null items and Items.f_41852_ are left out.
     */
    public void setEntityEquipment(Map<EquipmentSlot, Item> items) {
        if (entityEquipmentIds == null) entityEquipmentIds = new LinkedHashMap<>();
        entityEquipmentIds.clear();
        if (items != null) {
            items.forEach((slot, item) -> {
                if (slot != null && item != null && item != Items.f_41852_) {
                    entityEquipmentIds.put(slot.m_20751_().toUpperCase(), getStringFromItem(item));
                }
            });
        }
    }

    // ---- 方块物品选择 ----

    public Item getDefaultBlockItem() { return getItemFromString(defaultBlock); }
    /**
     * A null item is stored as "minecraft:air" by getStringFromItem.
     */
    public void setDefaultBlockItem(Item item) { this.defaultBlock = getStringFromItem(item); }

    public Item getSecondaryBlockItem() { return getItemFromString(secondaryBlock); }
    public void setSecondaryBlockItem(Item item) { this.secondaryBlock = getStringFromItem(item); }

    // ---- 实体类型选择 ----

    /**
     * 获取默认实体类型 (解析失败时返回默认实体类型)
     */
    public EntityType<?> getDefaultEntityType() {
        // Empty, null or failing names all return EntityType.f_20501_; otherwise the entity type
        // comes from the BuiltInRegistries.f_256780_ lookup of the parsed location.
        if (defaultEntity == null || defaultEntity.isEmpty()) return EntityType.f_20501_;
        try {
            ResourceLocation loc = ModConstants.getoldResourceLocation(defaultEntity);
            return BuiltInRegistries.f_256780_.m_7745_(loc);
        } catch (Exception e) {
            return EntityType.f_20501_;
        }
    }

    /**
     * The registry id of the type is looked up and stored as its string form; a null type leaves
     * defaultEntity unchanged.
     */
    public void setDefaultEntityType(EntityType<?> type) {
        if (type == null) return;
        ResourceLocation loc = BuiltInRegistries.f_256780_.m_7981_(type);
        this.defaultEntity = loc.toString();
    }

    // ---- 玩家选择器 ----

    public GameProfile getPlayerRect() {
        // UUID.fromString throws on a malformed string, and the catch then returns a profile built
        // from the same literals as the field defaults.
        try { return new GameProfile(UUID.fromString(playerRectUUID), playerRectName); }
        catch (Exception e) { return new GameProfile(UUID.fromString("853c80ef-3c37-49fd-aa49-938b674adae6"), "Steve"); }
    }
    /**
     * Both UUID and name are copied from the profile; a null profile changes neither.
     */
    public void setPlayerRect(GameProfile profile) {
        if (profile != null) { this.playerRectUUID = profile.getId().toString(); this.playerRectName = profile.getName(); }
    }

    /**
     * Same fallback scheme as getPlayerRect, using the literals that the circle fields start with.
     */
    public GameProfile getPlayerCircle() {
        try { return new GameProfile(UUID.fromString(playerCircleUUID), playerCircleName); }
        catch (Exception e) { return new GameProfile(UUID.fromString("069a79f4-44e9-4726-a5be-f04027373f60"), "Alex"); }
    }
    public void setPlayerCircle(GameProfile profile) {
        if (profile != null) { this.playerCircleUUID = profile.getId().toString(); this.playerCircleName = profile.getName(); }
    }

    // ============================================================
    // 定义与逻辑辅助
    // ============================================================

    public enum DifficultyMode {
        EASY, NORMAL, HARD, NIGHTMARE
    }

    /**
     * Nested settings group held in weaponStats; its fields carry their own Comment annotations
     * beside those of the outer class.
     */
    public static class WeaponGlobalStats {
        @Comment("开启子弹轨迹物理模拟")
        public boolean enableBulletPhysics = true;

        @Comment("开启爆头伤害倍率加成")
        public boolean allowHeadshotBonus = true;

        @Comment("全局耐久度消耗系数")
        public double durabilityCostMultiplier = 1.0;
    }

    /**
     * Null maps to "minecraft:air"; any other item becomes its id in BuiltInRegistries.f_257033_.
     */
    private String getStringFromItem(Item item) {
        if (item == null) return "minecraft:air";
        return BuiltInRegistries.f_257033_.m_7981_(item).toString();
    }

    /**
     * 解析物品失败自动降级返回空气物品
     */
    private Item getItemFromString(String id) {
        // Empty or null ids and any parsing exception all give Items.f_41852_, which callers such
        // as getEntityEquipment test against to skip an entry.
        if (id == null || id.isEmpty()) return Items.f_41852_;
        try {
            return BuiltInRegistries.f_257033_.m_7745_(ModConstants.getoldResourceLocation(id));
        } catch (Exception e) {
            return Items.f_41852_;
        }
    }
}
