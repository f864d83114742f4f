/*
 * Adds a "common" branch under the given root that sets one named value of
 * ConfigData.commonConfigData from chat and saves it. The key is looked up first among the integer
 * entries and then among the float entries, and the value is clamped to that entry's min and max.
 * ConfigData.build then writes the whole in-memory config back into the enabled template.
 */
package com.solsanor.command;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.config.ConfigData;

import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;

/**
 * "/solsanor common &lt;key&gt; &lt;value&gt;": sets one of the common int or chance values of
 * CommonBuild, clamped to its range, and rebuilds the config.
 */
public class CommandConfigCommon
{
    /**
     * Streams the keys of both maps each time suggestions are asked for, so the list follows the
     * live config even after a reload has replaced commonConfigData with a new object.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_COMMON_KEYS = (ctx, builder) ->
            SharedSuggestionProvider.m_82981_(
                    Stream.concat(ConfigData.commonConfigData.commonData.keySet().stream(), ConfigData.commonConfigData.commonFloat.keySet().stream()),
                    builder);

    public static void addConfigCommon(LiteralArgumentBuilder<CommandSourceStack> root)
    {
        root.then(Commands.m_82127_("common").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("key", StringArgumentType.string()).suggests(SUGGEST_COMMON_KEYS)
                        .then(Commands.m_82129_("value", FloatArgumentType.floatArg()).executes(ctx ->
        {
            String key = StringArgumentType.getString(ctx, "key");
            float value = FloatArgumentType.getFloat(ctx, "value");
            // Both maps are looked up, but the integer branch is tried first, so an integer entry
            // wins when both hold the same key.
            CommonBuild.CommonData_Int intData = ConfigData.commonConfigData.commonData.get(key);
            CommonBuild.CommonData_Float floatData = ConfigData.commonConfigData.commonFloat.get(key);
            String applied;
            if (intData != null)
            {
                // Rounds before clamping, so with min 0 and max 10 an input of 7.6 becomes 8, and
                // 12.3 becomes 12 and then 10.
                intData.value = Math.max(intData.min_value, Math.min(intData.max_value, Math.round(value)));
                applied = String.valueOf(intData.value);
            }
            else if (floatData != null)
            {
                floatData.value = Math.max(floatData.min_value, Math.min(floatData.max_value, value));
                applied = String.valueOf(floatData.value);
            }
            else
            {
                // An unknown key changes nothing and returns 0, so the command counts as failed.
                ctx.getSource().m_81352_(Component.m_237113_("§4[配置错误] 找不到对应的通用配置: " + key));
                return 0;
            }
            // Runs only after the value is set; when no template is enabled build returns early
            // and the change lasts only until the next read.
            ConfigData.build();
            ctx.getSource().m_288197_(() -> Component.m_237113_("§e[通用配置] §a" + key + " §e已设为: §6" + applied), true);
            return 1;
        }))));
    }
}
