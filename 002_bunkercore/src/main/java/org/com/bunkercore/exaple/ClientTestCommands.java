/*
 * Registers the client-side /bunkerconfig command, which builds and opens a configuration screen
 * showing eight groups of UI entries. Each entry is wired to one TestConfig instance from
 * AutoConfigRegister through getter and setter lambdas, so edits in the screen write straight to
 * that object's fields or accessor methods. Some demo entries instead bind constant getters and
 * no-op setters, so they store nothing. Before adding the talent tree and node editor groups, the
 * command registers the demo talent callbacks and six node types with NodeRegistry. All screen
 * work is queued through the client instance's execute rather than done inside the command
 * callback.
 */
package org.com.bunkercore.exaple;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.com.bunkercore.config.AutoConfigRegister;
import org.com.bunkercore.screen.BunkerConfigBuilder;
import org.com.bunkercore.screen.entry.BooleanEntry;
import org.com.bunkercore.screen.entry.CollapsibleGroupEntry;
import org.com.bunkercore.screen.entry.DimensionSelectEntry;
import org.com.bunkercore.screen.entry.DynamicGroupEntry;
import org.com.bunkercore.screen.entry.EntityArmorEntryEx;
import org.com.bunkercore.screen.entry.EntityAttributeEntryEX;
import org.com.bunkercore.screen.entry.ItemSelectEntry;
import org.com.bunkercore.screen.entry.NodeEditorEntry;
import org.com.bunkercore.screen.entry.NumberEntry;
import org.com.bunkercore.screen.entry.PlayerSelectEntry;
import org.com.bunkercore.screen.entry.StringEntry;
import org.com.bunkercore.screen.entry.TalentTreeEntry;
import org.com.bunkercore.screen.node.EventNode;
import org.com.bunkercore.screen.node.ItemNode;
import org.com.bunkercore.screen.node.MathNode;
import org.com.bunkercore.screen.node.NodeRegistry;
import org.com.bunkercore.screen.node.NumberNode;
import org.com.bunkercore.screen.node.TextNode;
import org.com.bunkercore.screen.style.ComponentStyle;

/**
 * BunkerCore 全组件与复杂UI功能综合测试指令 (/bunkerconfig)
 * 覆盖8项测试：
 * 1. 组件样式多模式对比
 * 2. 基础输入组件 (单值 / 范围数值混合)
 * 3. 弹窗选择组件 (矩形网格 / 圆形轮盘 / 维度 / 玩家)
 * 4. 颜色选择与自定义集合容器 (String List & Map KV Editor)
 * 5. 高级实体装备编辑器与属性自增 (Mob Model 3D Armor/Attr)
 * 6. 复杂多层动态伸缩嵌套 (动态刷怪列表 / 动态单条目)
 * 7. RPG 天赋节点树 (形状 / 悬浮 / 粒子效果)
 * 8. 可视化节点编辑器 (事件控制流逻辑图)
 */
@Mod.EventBusSubscriber(modid = "bunkercore", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientTestCommands {

    /**
     * The class annotation subscribes this method on the Forge event bus for the client
     * distribution only. The command is added to the client command dispatcher that this event
     * supplies.
     */
    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // A bare literal with no arguments. Running it returns 1 and leaves the screen
        // construction to the task queued below.
        event.getDispatcher().register(
                Commands.m_82127_("bunkerconfig")
                        .executes(context -> {
                            // Everything, including fetching the config, runs inside the Runnable
                            // given to the client instance's execute rather than in the command
                            // context. The context argument is never read.
                            Minecraft.m_91087_().execute(() -> {
                                // One config object is fetched per run and captured by every
                                // lambda below. All entries share that instance, so two entries
                                // bound to the same field (for example enabled in group 1 and in
                                // group 6) show and edit one value.
                                TestConfig config = AutoConfigRegister.getConfig(TestConfig.class);

                                // bindConfigObject attaches the same object to the builder, and
                                // setItemsPerPage sets the page size to 8. Each group below is
                                // opened with startGroup and closed with endGroup before the next
                                // one begins.
                                BunkerConfigBuilder builder = BunkerConfigBuilder.create(Component.m_237113_("🧪 BunkerCore UI 全组件功能测试沙盒"))
                                        .bindConfigObject(config)
                                        .setItemsPerPage(8);

                                // ==================== 1. 组件样式多模式渲染展示区 ====================
                                builder.startGroup(Component.m_237113_("1. 开关组件 (Boolean) 样式对比"))
                                        .addBoolean(Component.m_237113_("[样式1] 现代 iOS 胶囊滑动开关 (MODERN_SWITCH)"),
                                                () -> config.enabled,
                                                val -> config.enabled = val,
                                                BooleanEntry.DisplayStyle.MODERN_SWITCH,
                                                val -> System.out.println("胶囊开关变更: " + val))

                                        .addBoolean(Component.m_237113_("[样式2] 分段切换按钮组 (SEGMENTED_BUTTON)"),
                                                () -> config.debugMode,
                                                val -> config.debugMode = val,
                                                BooleanEntry.DisplayStyle.SEGMENTED_BUTTON,
                                                val -> System.out.println("分段按钮变更: " + val))

                                        .addBoolean(Component.m_237113_("[样式3] 扁平化极简勾选框 (FLAT_CHECKBOX)"),
                                                () -> config.enablePhysics,
                                                val -> config.enablePhysics = val,
                                                BooleanEntry.DisplayStyle.FLAT_CHECKBOX,
                                                val -> System.out.println("勾选框变更: " + val))
                                        .endGroup();

                                // ==================== 2. 基础输入组件 (单值 / 范围 混合展示区) ====================
                                builder.startGroup(Component.m_237113_("2. 基础输入组件 (单值/范围数值与文本)"))
                                        // 2.1 单值 Int 滑块
                                        .addEntry(new NumberEntry(
                                                Component.m_237113_("整数拖拽滑块 (Int Single: 0~100, 步长5)"),
                                                () -> config.maxAmmoCount,
                                                val -> config.maxAmmoCount = val.intValue(),
                                                NumberEntry.NumberType.INT,
                                                0,
                                                100,
                                                5
                                        )
                                                .setOnChange(vals -> System.out.println("Int 单值变更: " + vals[0])))

                                        // 2.2 绑定标准的单值 Double 滑块
                                        .addEntry(new NumberEntry(
                                                Component.m_237113_("浮点拖拽滑块 (Double Single: 0.0~10.0, 步长0.1)"),
                                                () -> config.testDouble,
                                                val -> config.testDouble = val.doubleValue(),
                                                NumberEntry.NumberType.DOUBLE,
                                                0.0,
                                                10.0,
                                                0.1
                                        )
                                                .setShowInputBox(false))

                                        // 2.3 [范围数值] 提供双范围编辑入口的 NumberRange<Integer>
                                        .addEntry(new NumberEntry(
                                                Component.m_237113_("🌟 整数范围对象 (NumberRange<Integer>: 0~100)"),
                                                () -> config.intRange.min,
                                                val -> config.intRange.min = val.intValue(),
                                                () -> config.intRange.max,
                                                val -> config.intRange.max = val.intValue(),
                                                NumberEntry.NumberType.INT,
                                                0,
                                                100,
                                                1
                                        )
                                                .setOnChange(vals -> System.out.println("Int 范围对象变更: " + vals[0] + " ~ " + vals[1])))

                                        // 2.4 [范围数值] 提供双范围编辑入口的 NumberRange<Double>
                                        .addEntry(new NumberEntry(
                                                Component.m_237113_("🌟 浮点范围对象 (NumberRange<Double>: 0.0~10.0)"),
                                                () -> config.doubleRange.min,
                                                val -> config.doubleRange.min = val.doubleValue(),
                                                () -> config.doubleRange.max,
                                                val -> config.doubleRange.max = val.doubleValue(),
                                                NumberEntry.NumberType.DOUBLE,
                                                0.0,
                                                10.0,
                                                0.1
                                        )
                                                .setOnChange(vals -> System.out.println("Double 范围对象变更: " + vals[0] + " ~ " + vals[1])))

                                        // 2.5 文本与枚举
                                        .addString(Component.m_237113_("文本输入框 (String EditBox)"),
                                                () -> config.welcomeMessage,
                                                val -> config.welcomeMessage = val)

                                        .addEnum(Component.m_237113_("枚举循环选择器 (Enum Switcher)"),
                                                () -> config.difficulty,
                                                val -> config.difficulty = val,
                                                TestConfig.DifficultyMode.class,
                                                mode -> switch (mode) {
                                                    // This enum switch expression has no default branch,
                                                    // so it must cover every DifficultyMode constant.
                                                    // Adding a constant to the enum without a label here
                                                    // stops compilation.
                                                    case EASY -> "🟢 简单 (EASY)";
                                                    case NORMAL -> "🟡 普通 (NORMAL)";
                                                    case HARD -> "🔴 困难 (HARD)";
                                                    case NIGHTMARE -> "💀 噩梦 (NIGHTMARE)";
                                                })
                                        .endGroup();

                                // ==================== 3. 弹窗选择组件 (物品 / 实体 / 维度 / 玩家) ====================
                                builder.startGroup(Component.m_237113_("3. 弹窗选择组件 (物品/实体/玩家)"))
                                        .addItemSelect(Component.m_237113_("物品选择器 [矩形网格弹窗]"),
                                                () -> config.getDefaultBlockItem(),
                                                val -> config.setDefaultBlockItem(val),
                                                entry -> entry.setMaxVisibleRows(4)
                                                        .setColumns(8)
                                                        .setSlotSize(20)
                                                        .setPopupStyle(ItemSelectEntry.PopupStyle.RECTANGULAR))

                                        .addItemSelect(Component.m_237113_("物品选择器 [圆形放射轮盘弹窗]"),
                                                () -> config.getSecondaryBlockItem(),
                                                val -> config.setSecondaryBlockItem(val),
                                                entry -> entry.setPopupStyle(ItemSelectEntry.PopupStyle.CIRCULAR)
                                                        .setCircleRadius(70)
                                                        .setCircleSlotSize(18)
                                                        .setCircleVisibleSlots(12))

                                        .addEntitySelect(Component.m_237113_("实体选择器 (生物刷怪蛋网格弹窗)"),
                                                () -> config.getDefaultEntityType(),
                                                val -> config.setDefaultEntityType(val))

                                        .addEntry(new DimensionSelectEntry(
                                                Component.m_237113_("🌍 游戏维度选择器 [动态网格]"),
                                                () -> config.getDefaultDimensionKey(),
                                                val -> config.setDefaultDimensionKey(val)))

                                        .addEntry(new PlayerSelectEntry(
                                                Component.m_237113_("👤 玩家选择器 [网格 + 皮肤预览]"),
                                                () -> config.getPlayerRect(),
                                                val -> config.setPlayerRect(val))
                                                .setPopupStyle(PlayerSelectEntry.PopupStyle.RECTANGULAR))
                                        .endGroup();

                                // ==================== 4. 颜色选择与自定义集合容器 (String List / Map Editor) ====================
                                builder.startGroup(Component.m_237113_("4. 颜色选择与动态字典"))
                                        .addColor(Component.m_237113_("🎨 主界面主题颜色 (ARGB 调色盘弹窗)"),
                                                () -> config.primaryColor,
                                                val -> config.primaryColor = val)

                                        // 自增 1. 测试基础集合容器：字符串列表编辑器 (List<String>)
                                        .addStringList(Component.m_237113_("自增字符串列表编辑器 (List<String>)"),
                                                () -> config.disabledItems,
                                                val -> {
                                                    // The setter rewrites the existing list in place
                                                    // instead of assigning a new one, so the list object
                                                    // that the getter returns keeps its identity.
                                                    config.disabledItems.clear();
                                                    // The loop iterates val as plain Object, so elements
                                                    // of any type are accepted.
                                                    for (Object obj : val) {
                                                        // Each element is stored as String.valueOf(obj). For
                                                        // example, an Integer 5 becomes "5", and a null
                                                        // element becomes the text "null".
                                                        config.disabledItems.add(String.valueOf(obj));
                                                    }
                                                })

                                        // 自增 2. 测试字典/地图容器：键值编辑映射 (Map<String, Double>)
                                        .addMapEditor(Component.m_237113_("自增 Key-Value 字典编辑器 (Map<String, Double>)"),
                                                () -> config.damageModifiers,
                                                val -> {
                                                    // A null value is ignored and the map keeps its
                                                    // previous entries. Otherwise the map is emptied and
                                                    // rebuilt from val.
                                                    if (val == null) return;
                                                    config.damageModifiers.clear();
                                                    // Keys are copied unchanged; only the values are
                                                    // converted to Double.
                                                    val.forEach((k, v) -> {
                                                        // Values of any Number subtype are widened to
                                                        // double. For example, Integer 3 is stored as 3.0
                                                        // and Float 2.5f as 2.5.
                                                        if (v instanceof Number) {
                                                            config.damageModifiers.put(k, ((Number) v).doubleValue());
                                                        } else {
                                                            // 非数值时按文本解析，无法解析则跳过
                                                            try {
                                                                // Other values are parsed from their text form.
                                                                // "1.5" is stored as 1.5, while "abc" throws
                                                                // NumberFormatException and its key is left out of
                                                                // the rebuilt map. A null value becomes "null" and
                                                                // is left out the same way.
                                                                config.damageModifiers.put(k, Double.parseDouble(String.valueOf(v)));
                                                            } catch (NumberFormatException ignored) {}
                                                        }
                                                    });
                                                })
                                        .endGroup();

                                // ==================== 5. 高级实体装备查看查阅编辑器 (Mob 3D Attr & Armor) ====================
                                builder.startGroup(Component.m_237113_("5. 高级实体装备与属性编辑器"))
                                        // 实体六大装备槽位 3D 展示器
                                        .addEntry(new EntityArmorEntryEx(
                                                Component.m_237113_("🛡 实体六大装备槽位 (3D试穿/智能过滤)"),
                                                () -> config.getEntityEquipment(),
                                                val -> config.setEntityEquipment(val)))

                                        // 自增 3. 实体属性编辑器
                                        .addEntry(new EntityAttributeEntryEX(
                                                Component.m_237113_("⚡ 实体核心与自增属性 (3D预览/HUD计算)"),
                                                () -> config.getEntityAttributes(),
                                                val -> config.setEntityAttributes(val)))
                                        .endGroup();

                                // ==================== 6. 复杂嵌套展开系统与动态增删组合架构 ====================
                                java.util.concurrent.atomic.AtomicInteger waveCounter = new java.util.concurrent.atomic.AtomicInteger(1);

                                // Both counters are created on each run of the command and start
                                // at 1, so numbering restarts whenever the screen is reopened.
                                // AtomicInteger gives the factory lambdas a counter they can
                                // change, since captured locals must be effectively final.
                                java.util.concurrent.atomic.AtomicInteger entryCounter = new java.util.concurrent.atomic.AtomicInteger(1);

                                // 声明一个带右侧 + 号的动态分组容器 (用于批量增加怪物波次)
                                DynamicGroupEntry waveList = new DynamicGroupEntry(
                                        Component.m_237113_("➕ 动态刷怪波次列表 (点击右侧 + 号生成波次预设组)"),
                                        () -> {
                                            // The factory runs once per + click. getAndIncrement
                                            // returns the old value, so the first generated wave
                                            // is #1 and the next is #2, after the preset #0 below.
                                            int id = waveCounter.getAndIncrement();
                                            // Each call builds a new CollapsibleGroupEntry whose
                                            // title carries that call's id.
                                            CollapsibleGroupEntry waveGroup = new CollapsibleGroupEntry(Component.m_237113_("🌊 刷怪波次 #" + id));
                                            // Fields inside generated waves read constants and
                                            // write through no-op setters. Values edited there are
                                            // not stored in config, and the getters keep returning
                                            // the defaults.
                                            waveGroup.addString(Component.m_237113_("怪物标识ID"), () -> "minecraft:zombie", s -> {})
                                                    .addInt(Component.m_237113_("刷怪数量"), () -> 10, i -> {}, 1, 100)
                                                    .addDouble(Component.m_237113_("波次生成延迟(s)"), () -> 5.0, d -> {}, 0.0, 60.0)
                                                    .addBoolean(Component.m_237113_("生成后是否带有突变效果"), () -> true, b -> {});
                                            // The freshly built group is returned to the dynamic
                                            // container as its new child.
                                            return waveGroup;
                                        });
                                // 预设第一项波次组
                                CollapsibleGroupEntry initWave = new CollapsibleGroupEntry(Component.m_237113_("🌊 刷怪波次 #0 (初始预设)"));
                                // The preset wave is also bound to constants, a skeleton id and a
                                // count of 5 within 1..50, with no-op setters.
                                initWave.addString(Component.m_237113_("怪物标识ID"), () -> "minecraft:skeleton", s -> {})
                                        .addInt(Component.m_237113_("刷怪数量"), () -> 5, i -> {}, 1, 50);
                                // The preset is added as an initial child instead of being
                                // produced by the factory, so it does not advance waveCounter.
                                // That is why generated waves start at #1.
                                waveList.addInitialChild(initWave);


                                // A second dynamic container, whose factory returns a single
                                // StringEntry instead of a whole group.
                                DynamicGroupEntry singleEntry = new DynamicGroupEntry(
                                        Component.m_237113_("➕ 动态单条目添加器 (点击 + 号生成单个输入框)"),
                                        () -> {
                                            // The id is read once per click and captured by that
                                            // entry's lambdas. The third entry therefore shows
                                            // "默认值 3" and prints with #3 on change, whatever later
                                            // clicks do to the counter.
                                            int id = entryCounter.getAndIncrement();
                                            // The setter only prints. The entered text is not
                                            // stored, and the getter keeps returning the generated
                                            // default.
                                            return new StringEntry(
                                                    Component.m_237113_("动态输入项 #" + id),
                                                    () -> "默认值 " + id,
                                                    val -> System.out.println("动态项 #" + id + " 更改为: " + val)
                                            );
                                        });
                                // Group 6 holds the two dynamic containers, plus a static
                                // collapsible group filled through a consumer that receives the
                                // group to populate.
                                builder.startGroup(Component.m_237113_("6. 复杂多层嵌套与动态增删结构"))
                                        .addEntry(waveList)
                                        .addEntry(singleEntry)
                                        .addCollapsibleGroup(Component.m_237113_("📁 静态外层折叠分组 A (包含基础与二级嵌套)"), group -> {
                                            // Group A rebinds config.enabled and
                                            // config.maxAmmoCount, the same fields as the group 1
                                            // switch and the 2.1 slider. A change in either place
                                            // edits one value; here the int is given the range
                                            // 0..100.
                                            group.addBoolean(Component.m_237113_("分组 A 内的开关"), () -> config.enabled, b -> config.enabled = b)
                                                    .addInt(Component.m_237113_("分组 A 内的数值"), () -> config.maxAmmoCount, i -> config.maxAmmoCount = i, 0, 100);
                                            // 二级静态嵌套：内部套更小的折叠组
                                            group.addCollapsibleGroup(Component.m_237113_("  📂 [二层嵌套] 折叠子组 A-1"), subGroup -> {
                                                // The second-level subgroup shares welcomeMessage
                                                // with the 2.5 text box. extraHealth is edited only
                                                // here, within 0.0..100.0.
                                                subGroup.addString(Component.m_237113_("二层嵌套文本项"), () -> config.welcomeMessage, val -> config.welcomeMessage = val)
                                                        .addDouble(Component.m_237113_("二层嵌套浮点项"), () -> config.extraHealth, val -> config.extraHealth = val, 0.0, 100.0);
                                            });
                                        })
                                        .endGroup();

                                // ==================== 7. 天赋树与技能树 (RPG 系统嵌入) ====================
                                DemoTalentCallbacks.register();
                                // The register call just above is guarded inside
                                // DemoTalentCallbacks, so running the command repeatedly registers
                                // the demo talent callback only once. The tree entry reads and
                                // writes nodes through the config's talent accessors and is given
                                // the tree id "demo:class_tree".
                                builder.startGroup(Component.m_237113_("7. 天赋树与RPG节点"))
                                        .addEntry(new TalentTreeEntry(
                                                Component.m_237113_("职业技能树 (形状/悬浮/粒子/跳跃/双端回调)"),
                                                () -> config.getTalentNodes(),
                                                val -> config.setTalentNodes(val))
                                                .setTreeId("demo:class_tree")
                                                .setBackgroundTint(0x28000000))
                                        .endGroup();

                                // ==================== 8. 可视化节点编辑器 ====================

                                // 注册任务与逻辑节点测试类型
                                NodeRegistry.register("实体受伤", "事件", EventNode::new);
                                // Each registration takes a name, a category and a factory of the
                                // form (id, px, py). The two math entries adapt that form with a
                                // lambda that adds the display name and operator symbol, "+" here
                                // and "*" for multiplication.
                                NodeRegistry.register("加法", "运算", (id, px, py) -> new MathNode(id, "加法", px, py, "+"));
                                NodeRegistry.register("乘法", "运算", (id, px, py) -> new MathNode(id, "乘法", px, py, "*"));
                                // The item, text and number node classes are registered by
                                // constructor reference, so their constructors must already take
                                // (id, px, py).
                                NodeRegistry.register("物品", "数据", ItemNode::new);
                                NodeRegistry.register("文本", "数据", TextNode::new);
                                NodeRegistry.register("数值", "数据", NumberNode::new);
                                // The node editor entry takes only a title, with no getter or
                                // setter, so the graph is not bound to config.
                                builder.startGroup(Component.m_237113_("8. 代码拓扑与可视化节点编辑器"))
                                        .addEntry(new NodeEditorEntry(
                                                Component.m_237113_("⚡ 事件控制流逻辑图 (可视化连线生成代码)")))
                                        .endGroup();

                                // 应用深色模式样式
                                builder.setStyle(ComponentStyle.DARK_MODERN);
                                // The dark style is set before build. The built screen is then
                                // opened on the client, with the client's current screen field
                                // passed to build.
                                Minecraft.m_91087_().m_91152_(builder.build(Minecraft.m_91087_().f_91080_));
                            });
                            // Returns 1 to the dispatcher as the success count. It does not wait
                            // for the task handed to execute.
                            return 1;
                        })
        );
    }
}
