/*
 * Registers a client-side "packer" command tree for exercising the Packer template API against a
 * single test structure. Every subcommand first calls ensureRegistered, which builds the structure
 * and attaches the enable/disable log callbacks once and records that in a static flag. The
 * subcommands then create, list, enable, disable, read, write and delete templates by going
 * through PackerAPI.getInstance(). "/packer test" runs runFullTest, which calls the same API steps
 * in a fixed order: create, modify, save, reload, enable, read, disable, delete, reload. Each step
 * is logged, and the test deletes the template it created.
 */
package org.com.bunkercore.exaple;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.com.bunkercore.packer.PackerAPI;
import org.com.bunkercore.packer.PackerManager;
import org.com.bunkercore.packer.builder.ConfigStructureBuilder;
import org.com.bunkercore.packer.model.ConfigStructure;
import org.com.bunkercore.packer.model.PackerTemplate;
import org.com.bunkercore.packer.model.StructureEntry;
import org.com.bunkercore.utils.ModConstants;

/**
 * Packer 完整调试命令系统 — 完整读写流程
 *
 * <pre>
 * /packer reg              注册测试配置结构
 * /packer create <name>    创建新模板
 * /packer list             列出当前结构的所有模板
 * /packer enable <id>      启用指定模板
 * /packer disable          禁用已启用的模板
 * /packer read             读取当前启用模板的值
 * /packer write <k> <v>    写入一个字段到启用模板
 * /packer delete <id>      删除指定模板
 * /packer ui               打开模板管理 UI
 * /packer test             运行全流程自动测试
 * </pre>
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "bunkercore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PackerTestCommands {

    private static final String MOD_ID = "bunkercore";
    /**
     * Resolves to "bunkercore:packer_test". Every lookup and create call in this class uses this
     * id, but deleteTemplate is passed MOD_ID instead.
     */
    private static final String STRUCTURE_ID = MOD_ID + ":packer_test";

    /**
     * Static and never reset, so the structure and the two callbacks are handed to PackerAPI at
     * most once per run, however many commands call ensureRegistered.
     */
    private static boolean registered = false;

    /** 确保测试配置结构已注册 */
    private static void ensureRegistered() {
        // The flag is set before the builder runs, so this early return also covers any call made
        // after a first call that failed partway through.
        if (registered) return;
        registered = true;

        // The entry keys declared here are the keys that parseValue looks up and that runFullTest
        // writes into its template. Renaming a key here means changing it in those places too.
        ConfigStructure structure = ConfigStructureBuilder.create(STRUCTURE_ID, MOD_ID)
                .name("Packer 测试配置")
                .description("用于演示模板创建、读写、启用/禁用全流程的测试结构")
                .startGroup("基础设置")
                .addBoolean("enabled", "启用模块", true)
                .addInt("difficulty", "难度等级", 1, 0, 3)
                .addString("welcomeMessage", "欢迎语", "Hello Packer!")
                .addTextEnum("gameMode", "游戏模式", "survival",
                        Arrays.asList("survival", "creative", "adventure", "spectator"))
                .endGroup()
                .startGroup("视觉设置")
                .addColor("themeColor", "主题颜色", 0xFF6C8BFF)
                .addDouble("fontSize", "字体大小", 1.0, 0.5, 3.0)
                .endGroup()
                .startGroup("高级设置")
                .addStringList("disabledItems", "禁用物品列表", List.of("minecraft:bedrock"))
                .addNumberList("customValues", "自定义数值列表", Arrays.asList(10, 20, 30))
                .addLong("maxEnergy", "最大能量", 10000L, 0L, 100000L)
                .endGroup()
                .build();

        PackerAPI.getInstance().registerStructure(structure);

        // 注册模板启用/禁用回调，演示 onTemplateEnabled / onTemplateDisabled
        PackerAPI.getInstance().onTemplateEnabled(template -> {
            ModConstants.info("[PackerTest] 模板已启用: " + template.getName()
                    + " (id=" + template.getId() + ")");
        });
        PackerAPI.getInstance().onTemplateDisabled(template -> {
            ModConstants.info("[PackerTest] 模板已禁用: " + template.getName()
                    + " (id=" + template.getId() + ")");
        });
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // Each branch below hangs off the literal "packer". A branch returns 1 when it completes
        // and 0 when a required template or id is not found, so its result reflects that outcome.
        event.getDispatcher().register(Commands.m_82127_("packer")

                // /packer reg — 注册测试配置结构
                .then(Commands.m_82127_("reg")
                        .executes(ctx -> {
                            // "reg" does nothing beyond ensureRegistered. Every other branch also
                            // calls ensureRegistered, so running "reg" first is optional.
                            ensureRegistered();
                            feedback(ctx, "已注册测试配置结构: " + STRUCTURE_ID);
                            return 1;
                        }))

                // /packer create <name> — 创建新模板
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("name", StringArgumentType.string())
                                .executes(ctx -> {
                                    ensureRegistered();
                                    // StringArgumentType.string() accepts one unquoted word or a
                                    // quoted phrase, so a template name containing spaces must be
                                    // typed in quotes.
                                    String name = StringArgumentType.getString(ctx, "name");
                                    // The author argument is fixed as "TestPlayer" and does not
                                    // come from the command source.
                                    PackerTemplate template = PackerAPI.getInstance()
                                            .createTemplate(STRUCTURE_ID, name, "TestPlayer");
                                    if (template != null) {
                                        feedback(ctx, "已创建模板: " + name + " (id=" + template.getId() + ")");
                                    } else {
                                        // Because ensureRegistered has already run, this message
                                        // appears only when createTemplate returns null despite
                                        // the structure having been handed over.
                                        feedback(ctx, "创建失败，请先执行 /packer reg");
                                    }
                                    return 1;
                                })))

                // /packer list — 列出当前结构的所有模板
                .then(Commands.m_82127_("list")
                        .executes(ctx -> {
                            ensureRegistered();
                            List<PackerTemplate> templates = PackerAPI.getInstance()
                                    .loadTemplatesForStructure(STRUCTURE_ID);
                            if (templates.isEmpty()) {
                                feedback(ctx, "没有模板，使用 /packer create <name> 创建");
                            } else {
                                // With two templates the output reads like "模板列表 (2):" followed by
                                // one indented line per template. Only templates reporting
                                // isEnabled get the enabled marker.
                                StringBuilder sb = new StringBuilder("模板列表 (" + templates.size() + "):");
                                for (PackerTemplate t : templates) {
                                    sb.append("\n  - ").append(t.getName()).append(" [id=").append(t.getId()).append("]");
                                    if (t.isEnabled()) {
                                        sb.append(" [已启用]");
                                    }
                                }
                                feedback(ctx, sb.toString());
                            }
                            return 1;
                        }))

                // /packer enable <id> — 启用模板
                .then(Commands.m_82127_("enable")
                        .then(Commands.m_82129_("id", StringArgumentType.string())
                                .executes(ctx -> {
                                    ensureRegistered();
                                    String id = StringArgumentType.getString(ctx, "id");
                                    List<PackerTemplate> templates = PackerAPI.getInstance()
                                            .loadTemplatesForStructure(STRUCTURE_ID);
                                    // This is a linear scan over a freshly loaded list that
                                    // compares ids with exact, case-sensitive equals. The first
                                    // match is enabled and the handler returns immediately.
                                    for (PackerTemplate t : templates) {
                                        if (t.getId().equals(id)) {
                                            PackerAPI.getInstance().enableTemplate(t);
                                            feedback(ctx, "已启用模板: " + t.getName());
                                            return 1;
                                        }
                                    }
                                    feedback(ctx, "未找到模板: " + id);
                                    return 0;
                                })))

                // /packer disable — 禁用当前结构的启用模板
                .then(Commands.m_82127_("disable")
                        .executes(ctx -> {
                            ensureRegistered();
                            // Only the structure's enabled template is looked up, so no id
                            // argument is needed. If nothing is enabled, the command reports that
                            // and still returns 1.
                            PackerTemplate enabled = PackerAPI.getInstance()
                                    .getEnabledTemplate(STRUCTURE_ID);
                            if (enabled != null) {
                                PackerAPI.getInstance().disableTemplate(enabled);
                                feedback(ctx, "已禁用模板: " + enabled.getName());
                            } else {
                                feedback(ctx, "当前没有启用的模板");
                            }
                            return 1;
                        }))

                // /packer read — 读取当前启用模板的值
                .then(Commands.m_82127_("read")
                        .executes(ctx -> {
                            ensureRegistered();
                            PackerTemplate enabled = PackerAPI.getInstance()
                                    .getEnabledTemplate(STRUCTURE_ID);
                            if (enabled == null) {
                                feedback(ctx, "没有启用的模板，先 /packer enable <id>");
                                return 0;
                            }
                            // The printed pairs come from getEnabledValues rather than from
                            // enabled.getValues(), and they appear in whatever order that map
                            // iterates.
                            Map<String, Object> values = PackerAPI.getInstance()
                                    .getEnabledValues(STRUCTURE_ID);
                            StringBuilder sb = new StringBuilder("当前启用模板: " + enabled.getName());
                            for (Map.Entry<String, Object> e : values.entrySet()) {
                                sb.append("\n  ").append(e.getKey()).append(" = ").append(e.getValue());
                            }
                            feedback(ctx, sb.toString());
                            return 1;
                        }))

                // /packer write <key> <value> — 写入字段值到启用模板
                .then(Commands.m_82127_("write")
                        .then(Commands.m_82129_("key", StringArgumentType.string())
                                .then(Commands.m_82129_("value", StringArgumentType.string())
                                        .executes(ctx -> {
                                            ensureRegistered();
                                            String key = StringArgumentType.getString(ctx, "key");
                                            // The value arrives as a string and is converted
                                            // according to the entry's type before it is stored.
                                            String valueStr = StringArgumentType.getString(ctx, "value");
                                            PackerTemplate enabled = PackerAPI.getInstance()
                                                    .getEnabledTemplate(STRUCTURE_ID);
                                            if (enabled == null) {
                                                feedback(ctx, "没有启用的模板");
                                                return 0;
                                            }
                                            // For a boolean entry, any text other than "true"
                                            // (case-insensitive) becomes false. Malformed numbers
                                            // make the parse methods throw NumberFormatException
                                            // out of this handler before anything is stored.
                                            Object parsed = parseValue(key, valueStr);
                                            // The template's values map is changed in place, and
                                            // saveTemplate then writes it. A key not declared in
                                            // the structure is still stored as a raw string.
                                            enabled.getValues().put(key, parsed);
                                            PackerAPI.getInstance().saveTemplate(enabled);
                                            feedback(ctx, "已写入 " + key + " = " + parsed + " 并保存到磁盘");
                                            return 1;
                                        }))))

                // /packer delete <id> — 删除模板
                .then(Commands.m_82127_("delete")
                        .then(Commands.m_82129_("id", StringArgumentType.string())
                                .executes(ctx -> {
                                    ensureRegistered();
                                    String id = StringArgumentType.getString(ctx, "id");
                                    // The template is addressed by MOD_ID plus the template id.
                                    // The boolean result picks both the message and the return
                                    // code (1 or 0).
                                    boolean deleted = PackerAPI.getInstance()
                                            .deleteTemplate(MOD_ID, id);
                                    feedback(ctx, deleted ? "已删除模板: " + id : "删除失败，模板不存在: " + id);
                                    return deleted ? 1 : 0;
                                })))

                // /packer ui — 打开模板管理 UI
                .then(Commands.m_82127_("ui")
                        .executes(ctx -> {
                            ensureRegistered();
                            // The template manager call is wrapped in a Runnable and passed to
                            // execute instead of running inline in the command handler.
                            Minecraft.m_91087_().execute(() -> {
                                PackerAPI.getInstance().openTemplateManager(
                                        Minecraft.m_91087_().f_91080_);
                            });
                            return 1;
                        }))

                // /packer test — 全流程自动测试
                .then(Commands.m_82127_("test")
                        .executes(ctx -> {
                            // No ensureRegistered call here, because runFullTest performs it
                            // itself inside the task passed to execute.
                            Minecraft.m_91087_().execute(PackerTestCommands::runFullTest);
                            return 1;
                        })));
    }

    /**
     * 完整读写流程自动测试：
     * 注册结构 → 创建模板 → 修改值 → 保存 → 重载 → 读取 → 启用 → 禁用 → 删除
     */
    private static void runFullTest() {
        ModConstants.info("========== Packer 完整读写流程测试开始 ==========");

        ensureRegistered();

        // The results of getStructure and createTemplate are used without null checks, so the test
        // assumes registration and creation succeed.
        ConfigStructure structure = PackerAPI.getInstance().getStructure(STRUCTURE_ID);
        ModConstants.info("[1] 配置结构: " + structure.getId() + " (条目数=" + structure.getAllEntries().size() + ")");

        PackerTemplate template = PackerAPI.getInstance()
                .createTemplate(STRUCTURE_ID, "自动化测试模板", "PackerTest");
        ModConstants.info("[2] 创建模板: id=" + template.getId());
        ModConstants.info("    默认值: " + template.getValues());

        // The values written here use the Java types parseValue would produce for these entries:
        // Boolean, Integer, String, Integer and Double.
        template.getValues().put("enabled", false);
        template.getValues().put("difficulty", 3);
        template.getValues().put("welcomeMessage", "Modified by PackerTest!");
        // As an int literal, 0xFFFF0000 is -65536. This matches what parseValue's color branch
        // yields for "FFFF0000".
        template.getValues().put("themeColor", 0xFFFF0000);
        template.getValues().put("fontSize", 2.5d);
        PackerAPI.getInstance().saveTemplate(template);
        ModConstants.info("[3] 修改后保存: " + template.getValues());

        // invalidateCache is called before each reload (here and in step 9), so the list is
        // fetched again through loadTemplatesForStructure rather than reused.
        PackerManager.getInstance().invalidateCache();
        List<PackerTemplate> loaded = PackerAPI.getInstance()
                .loadTemplatesForStructure(STRUCTURE_ID);
        ModConstants.info("[4] 磁盘重新加载: 模板数=" + loaded.size());
        for (PackerTemplate t : loaded) {
            ModConstants.info("    - " + t.getName() + " | enabled=" + t.isEnabled()
                    + " | difficulty=" + t.getValues().get("difficulty")
                    + " | welcome=" + t.getValues().get("welcomeMessage"));
        }

        // The template from step 2 is enabled, and getEnabledTemplate is then asked for the
        // structure's enabled template to log its name, or "null" if none comes back.
        PackerAPI.getInstance().enableTemplate(template);
        PackerTemplate enabled = PackerAPI.getInstance().getEnabledTemplate(STRUCTURE_ID);
        ModConstants.info("[5] 启用模板: " + (enabled != null ? enabled.getName() : "null"));

        Map<String, Object> values = PackerAPI.getInstance().getEnabledValues(STRUCTURE_ID);
        ModConstants.info("[6] 启用模板值:");
        for (Map.Entry<String, Object> e : values.entrySet()) {
            // The runtime class name is logged next to each value to show which Java type survived
            // the save and reload. A null value would throw here.
            ModConstants.info("    " + e.getKey() + " = " + e.getValue()
                    + " (" + e.getValue().getClass().getSimpleName() + ")");
        }

        // After disabling, the log prints whatever getEnabledTemplate now returns for the
        // structure, using string concatenation.
        PackerAPI.getInstance().disableTemplate(template);
        ModConstants.info("[7] 禁用后: enabled template = "
                + PackerAPI.getInstance().getEnabledTemplate(STRUCTURE_ID));

        // The test cleans up by deleting its own template by id. Step 9 then reloads so the logged
        // count shows the state after deletion.
        boolean deleted = PackerAPI.getInstance().deleteTemplate(MOD_ID, template.getId());
        ModConstants.info("[8] 删除模板: " + (deleted ? "成功" : "失败"));

        PackerManager.getInstance().invalidateCache();
        List<PackerTemplate> afterDelete = PackerAPI.getInstance()
                .loadTemplatesForStructure(STRUCTURE_ID);
        ModConstants.info("[9] 删除后磁盘模板数: " + afterDelete.size());

        ModConstants.info("========== Packer 完整读写流程测试结束 ==========");
    }

    /** 根据结构条目类型将字符串转为正确类型 */
    private static Object parseValue(String key, String raw) {
        // If the structure is missing, or no entry has this key, the raw string is returned
        // unchanged.
        ConfigStructure structure = PackerAPI.getInstance().getStructure(STRUCTURE_ID);
        if (structure == null) return raw;
        // The first entry whose key matches decides the conversion. Types without a case, such as
        // lists and text values, fall to the default branch and stay as the raw string.
        for (StructureEntry entry : structure.getAllEntries()) {
            if (!entry.getKey().equals(key)) continue;
            return switch (entry.getType()) {
                case "boolean" -> Boolean.parseBoolean(raw);
                case "int" -> Integer.parseInt(raw);
                case "double" -> Double.parseDouble(raw);
                case "float" -> Float.parseFloat(raw);
                case "long" -> Long.parseLong(raw);
                // Every "0x" or "0X" is stripped and the rest is parsed as hex into a long, then
                // narrowed to int. For example, "0xFF6C8BFF" becomes 4285303807 as a long and
                // -9663489 as an int. More than 8 hex digits loses the high bits.
                case "color" -> (int) Long.parseLong(raw.replace("0x", "").replace("0X", ""), 16);
                default -> raw;
            };
        }
        return raw;
    }

    private static void feedback(CommandContext<CommandSourceStack> ctx, String message) {
        // The message is wrapped in a lambda, and the second argument is passed as false.
        ctx.getSource().m_288197_(() -> Component.m_237113_(message), false);
    }
}
