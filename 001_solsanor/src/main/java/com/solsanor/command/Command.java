/*
 * Builds the solsanor command tree: a static initializer attaches nine sub-branches to the public
 * root literal, then lets CommandConfigCommon add its own entries. Each branch factory returns a
 * literal with a requires predicate. Its executors either call into the event helpers (meteors,
 * spawner rules, invasions, the independent day scheduler) or change shared static state such as
 * AllSyncValue.Instance, ConfigData and the DEBUG_MODE flags. Executors return 1 on success and 0
 * after sending a failure message. Config edits made here take effect by calling
 * ConfigData.build() right after the field is changed.
 */
package com.solsanor.command;

import com.solsanor.client.config.data.Daybuild;
import com.solsanor.client.config.data.Enablebuild;
import com.solsanor.client.config.data.InvasionBuild;
import com.solsanor.client.config.data.SpawnerBuild;
import com.solsanor.config.ConfigAutoReload;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.data.EventCalendar;
import com.solsanor.event.helper.IndependentEventScheduler;
import com.solsanor.event.helper.MeteorSpawner;
import com.solsanor.event.helper.SimpleWeightListHelper;
import com.solsanor.event.helper.invasion.InvasionHelper;
import com.solsanor.event.helper.invasion.InvasionManager;
import com.solsanor.event.helper.spawer.GiantMobSpawnerHelper;
import com.solsanor.event.helper.spawer.RuleState;
import com.solsanor.event.helper.spawer.RuleTracker;
import com.solsanor.event.helper.spawer.SpawnerHelper;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.type.ModeEventType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedEntry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class Command
{
    /**
     * The tree is only complete after the static block below has run, and class initialization
     * runs that block before any outside access to this field.
     */
    public static final LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("solsanor");
    /**
     * Offers every ModeEventType constant in lower case. The moon executor upper-cases the typed
     * string before valueOf, so a suggested value and a hand-typed one in any letter case both
     * resolve.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_MOON_EVENTS = (ctx, builder) ->
            SharedSuggestionProvider.m_82981_(Arrays.stream(ModeEventType.values()).map(e -> e.name().toLowerCase(Locale.ROOT)), builder);
    /**
     * Suggests the lang field of each enable entry. The map is read each time suggestions are
     * requested, so entries changed by a config reload show up without rebuilding the tree.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_ENABLE_KEYS = (ctx, builder) ->
            SharedSuggestionProvider.m_82981_(
                    ConfigData.enableConfigData.Data.values().stream().map(enableData -> enableData.lang),
                    builder);

    /**
     * Same live lookup as the enable suggestions, but over the day config entries and their lang
     * field.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_DAY_KEYS = (ctx, builder) ->
            SharedSuggestionProvider.m_82981_(
                    ConfigData.dayConfigData.data.values().stream().map(dayData -> dayData.lang),
                    builder);

    static
    {
        // Branches are attached in this order once, when the class is initialized; adding a branch
        // means writing its factory and chaining it here.
        root.then(createMeteorBranch()).then(createSpawnerBranch()).then(createInvasionBranch()).then(createDaySystemBranch())
                .then(createTempBranch()).then(createMoonBranch()).then(createEnableBranch()).then(createDayRangeBranch()).then(createReloadBranch());
        // Runs after the built-in branches, so the common config entries sit beside them under the
        // same root literal.
        CommandConfigCommon.addConfigCommon(root);
    }

    /**
     * 检查陨石半径是否在 1～24 范围内，超出时向命令源报错。
     */
    private static boolean validMeteorRadius(CommandSourceStack source, int radius)
    {
        // Bounds are inclusive: radius 1 and 24 pass, while 0 or 25 send the error and return
        // false. Each meteor subcommand that takes a radius calls this before touching the world.
        if (radius < 1 || radius > 24)
        {
            source.m_81352_(Component.m_237113_("§c[陨石系统] 陨石半径必须为 1～24；巨型陨石地形会分批生成。"));
            return false;
        }
        return true;
    }

    // ========================================================================
    // 1. Meteor (陨石与流星雨系统指令)
    // ========================================================================
    private static LiteralArgumentBuilder<CommandSourceStack> createMeteorBranch()
    {
        // The subcommands below are children of this literal, so its requires predicate is checked
        // before any of them can run.
        LiteralArgumentBuilder<CommandSourceStack> meteor = Commands.m_82127_("meteor").requires(s -> s.m_6761_(2));

        // 朝玩家准星指向的方块投掷陨石
        CommandHelper.addCommon(meteor, new String[] {"spawn", "<int:radius>"}, (ctx, args) ->
        {
            ServerPlayer player;
            try
            {
                // A CommandSyntaxException from resolving the player is rethrown unchecked instead
                // of being turned into a failure message for the sender.
                player = ctx.getSource().m_81375_();
            }
            catch (CommandSyntaxException e)
            {
                throw new RuntimeException(e);
            }
            int radius = args.get("radius");
            if (!validMeteorRadius(ctx.getSource(), radius))
            {
                return 0;
            }

            // Casts a ray of length 128 from the player using COLLIDER block shapes and
            // Fluid.NONE, so it stops at solid collision shapes and passes through water and lava.
            BlockHitResult hitResult = player.m_9236_().m_45547_(new ClipContext(player.m_20299_(1.0f), player.m_20299_(1.0f).m_82549_(player.m_20154_().m_82490_(128.0)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

            // Only a block hit launches the meteor; any other result type reports failure and
            // returns 0, so nothing spawns when the player aims at open sky.
            if (hitResult.m_6662_() == HitResult.Type.BLOCK)
            {
                RandomSource rand = ctx.getSource().m_81372_().m_213780_();
                // The two angles are randomized per call; with a random factor of 0.4 the first is
                // -35 - 0.4*25 = -45 and the second is 0.4*360 = 144. The speed factor 1.3 is
                // shared with summon_at.
                MeteorSpawner.spawnMeteorTowardsTarget(ctx.getSource().m_81372_(), hitResult.m_82425_(), radius, -35.0f - rand.m_188501_() * 25.0f, rand.m_188501_() * 360.0f, 1.3);
                ctx.getSource().m_288197_(() -> Component.m_237113_("§e[陨石系统] 成功锁定准星！流星已从天际切入。"), true);
                return 1;
            }
            else
            {
                ctx.getSource().m_81352_(Component.m_237113_("§4[陨石系统] 未能捕捉到有效的地面目标。"));
                return 0;
            }
        });

        // 对指定坐标投掷陨石
        CommandHelper.addCommon(meteor, new String[] {"summon_at", "<int:x>", "<int:y>", "<int:z>", "<int:radius>"}, (ctx, args) ->
        {
            int radius = args.get("radius");
            if (!validMeteorRadius(ctx.getSource(), radius))
            {
                return 0;
            }
            BlockPos target = new BlockPos(args.get("x"), args.get("y"), args.get("z"));
            // Both checks on the target must pass; otherwise the message about loaded chunks
            // inside the world border is sent and nothing is spawned.
            if (ctx.getSource().m_81372_().m_46805_(target) && ctx.getSource().m_81372_().m_6857_().m_61937_(target))
            {
                // Unlike spawn, the approach angles here are fixed at -45 and 45, so repeated
                // strikes on the same coordinate come from the same direction.
                MeteorSpawner.spawnMeteorTowardsTarget(ctx.getSource().m_81372_(), target, radius, -45.0f, 45.0f, 1.3);
                ctx.getSource().m_288197_(() -> Component.m_237113_("§e[陨石系统] 已对特定坐标发放精准打击。"), true);
                return 1;
            }
            else
            {
                ctx.getSource().m_81352_(Component.m_237113_("§c[陨石系统] 目标必须位于世界边界内已加载的区块。"));
                return 0;
            }
        });

        // 流星雨 (参数：数量，最大半径)
        CommandHelper.addCommon(meteor, new String[] {"shower", "<int:count>", "<int:maxRadius>"}, (ctx, args) ->
        {
            // maxRadius is validated before count, so a call with both values out of range reports
            // only the radius error.
            if (!validMeteorRadius(ctx.getSource(), args.get("maxRadius")))
            {
                return 0;
            }
            int count = args.get("count");
            // Inclusive limit on meteor count: 64 passes, while 0 or 65 fail with a message and
            // return 0.
            if (count < 1 || count > 64)
            {
                ctx.getSource().m_81352_(Component.m_237113_("§c[陨石系统] 单次流星雨数量必须为 1～64。"));
                return 0;
            }
            try
            {
                // The shower is centered on the chunk that holds the executing player, so it also
                // needs a player source. count and maxRadius are passed unchanged after
                // validation.
                MeteorSpawner.triggerImmediateMeteorShower(ctx.getSource().m_81372_(), new ChunkPos(ctx.getSource().m_81375_().m_20183_()), args.get("count"), args.get("maxRadius"));
            }
            catch (CommandSyntaxException e)
            {
                throw new RuntimeException(e);
            }
            ctx.getSource().m_288197_(() -> Component.m_237113_("§c§l[末日天灾] 密集的流星雨正在全速袭来！"), true);
            return 1;
        });

        // 彗星打击 (参数：彗星半径)
        CommandHelper.addCommon(meteor, new String[] {"comet", "<int:cometRadius>"}, (ctx, args) ->
        {
            if (!validMeteorRadius(ctx.getSource(), args.get("cometRadius")))
            {
                return 0;
            }
            try
            {
                // Like the shower, the comet targets the chunk around the executing player rather
                // than a coordinate.
                MeteorSpawner.triggerImmediateCometStrike(ctx.getSource().m_81372_(), new ChunkPos(ctx.getSource().m_81375_().m_20183_()), args.get("cometRadius"));
            }
            catch (CommandSyntaxException e)
            {
                throw new RuntimeException(e);
            }
            ctx.getSource().m_288197_(() -> Component.m_237113_("§4§l[深空异变] 毁灭级大彗星已被引力捕获！"), true);
            return 1;
        });

        // 监控
        CommandHelper.addCommon(meteor, new String[] {"spawn", "info"}, (ctx, args) ->
        {
            // Flips a static flag shared by every level and player. Running the command twice
            // restores the previous state, and the message shows the value after the flip.
            MeteorSpawner.DEBUG_MODE = !MeteorSpawner.DEBUG_MODE;
            if (MeteorSpawner.DEBUG_MODE)
                ctx.getSource().m_288197_(() -> Component.m_237113_("监控开启成功").m_130948_(Style.f_131099_.m_131140_(ChatFormatting.GREEN)), false);
            else
                ctx.getSource().m_288197_(() -> Component.m_237113_("监控关闭成功").m_130948_(Style.f_131099_.m_131140_(ChatFormatting.RED)), false);
            return 1;
        });

        return meteor;
    }

    // ========================================================================
    // 2. Spawner (刷怪逻辑 )
    // ========================================================================
    private static LiteralArgumentBuilder<CommandSourceStack> createSpawnerBranch()
    {
        LiteralArgumentBuilder<CommandSourceStack> spawner = Commands.m_82127_("spawner").requires(s -> s.m_6761_(2));

        // 生成自定义大小的巨型实体
        spawner.then(Commands.m_82127_("giant").then(Commands.m_82129_("id", net.minecraft.commands.arguments.ResourceLocationArgument.m_106984_()).suggests((ctx, builder) ->
                        SharedSuggestionProvider.m_82926_(ctx.getSource().m_5894_().m_175515_(Registries.f_256939_).m_6566_(), builder)).then(Commands.m_82129_("scale", FloatArgumentType.floatArg(0.1f, 20.0f)).executes((ctx) ->
        {

            ServerPlayer player = ctx.getSource().m_81375_();
            ResourceLocation id = net.minecraft.commands.arguments.ResourceLocationArgument.m_107011_(ctx, "id");
            float scale = FloatArgumentType.getFloat(ctx, "scale");

            // An unknown id becomes null through orElse instead of throwing, which selects the
            // failure branch below.
            EntityType<?> type = ctx.getSource().m_5894_().m_175515_(Registries.f_256939_).m_6612_(id).orElse(null);
            if (type == null)
            {
                ctx.getSource().m_81352_(Component.m_237113_("§4[生成失败] 找不到指定的实体ID: " + id));
                return 0;
            }

            // Spawns at the executing player's block position; a null result is reported as the
            // type not being a Mob.
            Mob giant = GiantMobSpawnerHelper.spawnGiantMob(ctx.getSource().m_81372_(), type, player.m_20183_(), scale, net.minecraft.world.entity.MobSpawnType.COMMAND);

            if (giant != null)
            {
                // The persistent flag is written only after a successful spawn, under the key
                // produced by ModUtils.KeyWraps.
                giant.getPersistentData().m_128379_(ModUtils.KeyWraps("gigantic"), true);
                ctx.getSource().m_288197_(() -> Component.m_237113_("§a[生成成功] 成功召唤一只 " + scale + " 倍大小的 " + type.m_20676_().getString() + "！"), true);
                return 1;
            }
            else
            {
                ctx.getSource().m_81352_(Component.m_237113_("§4[生成失败] 该实体无法被转换为 Mob (可能不是生物)。"));
                return 0;
            }
        }))));

        // 监控开关
        CommandHelper.addCommon(spawner, new String[] {"status", "info"}, (ctx, args) ->
        {
            ConcurrentHashMap<String, RuleState> states = RuleTracker.getAllStates(ctx.getSource().m_81372_());
            SpawnerBuild config = ConfigData.SpawnerData;

            // With no tracked states or no rule config, this reports an idle status and returns 1
            // without flipping either debug flag.
            if (states.isEmpty() || config == null || config.rules == null)
            {
                ctx.getSource().m_288197_(() -> Component.m_237113_("§7[刷怪系统] 当前没有运行状态。"), false);
                return 1;
            }

            // Both flags are inverted together, and the confirmation message reflects DEBUG_MODE
            // only.
            SpawnerHelper.DEBUG_MODE = !SpawnerHelper.DEBUG_MODE;
            SpawnerHelper.SHOW_FAIL_DETAILS = !SpawnerHelper.SHOW_FAIL_DETAILS;
            if (SpawnerHelper.DEBUG_MODE)
                ctx.getSource().m_288197_(() -> Component.m_237113_("监控开启成功").m_130948_(Style.f_131099_.m_131140_(ChatFormatting.GREEN)), false);
            else
                ctx.getSource().m_288197_(() -> Component.m_237113_("监控关闭成功").m_130948_(Style.f_131099_.m_131140_(ChatFormatting.RED)), false);
            return 1;
        });

        CommandHelper.addCommon(spawner, new String[] {"status"}, (ctx, args) ->
        {
            ConcurrentHashMap<String, RuleState> states = RuleTracker.getAllStates(ctx.getSource().m_81372_());
            SpawnerBuild config = ConfigData.SpawnerData;

            // Same guard as status info: a missing SpawnerData or rules map, or an empty state
            // map, prints the idle line and stops before the header.
            if (states.isEmpty() || config == null || config.rules == null)
            {
                ctx.getSource().m_288197_(() -> Component.m_237113_("§7[刷怪系统] 当前没有运行状态。"), false);
                return 1;
            }

            ctx.getSource().m_288197_(() -> Component.m_237113_("§d§l==== 刷怪系统运行时监控 ===="), false);

            // Iterates tracked states, not configured rules, and looks each rule up by the state's
            // name. A state whose rule is gone from config still prints, with its quota shown as
            // ∞.
            states.forEach((name, state) ->
            {
                SpawnerBuild.Rule rule = config.rules.get(name);
                String color = state.isActive() ? "§a" : "§c";
                String statusText = state.isActive() ? "§2[运行中]" : "§4[停用]";

                // 获取配置的最大上限（-1 代表无穷大）
                String quotaText = (rule != null && rule.conditions.max_this != -1) ? String.valueOf(rule.conditions.max_this) : "∞";

                // Each rule is sent as one multi-line message, green when active and red
                // otherwise.
                MutableComponent msg = Component.m_237113_(color + "▶ §l" + name + " " + statusText + "\n");
                msg.m_130946_("  §f- 存活配额: §e" + state.getCount() + " §7/ §6" + quotaText);
                msg.m_130946_(" §8| §f累计: §b" + state.getTotalSpawnedEver() + "\n");
                // Elapsed time is whole seconds, rounded down by integer division: a spawn 12500
                // ms ago shows 12s. A stored time of 0 prints the never-spawned text instead.
                String lastSpawn = (state.getLastSpawnTime() == 0) ? "从未" : ((System.currentTimeMillis() - state.getLastSpawnTime()) / 1000) + "s前";
                msg.m_130946_("  §f- 最近生成: §b" + lastSpawn);
                String reason = state.getLastBlockReason();
                // Only the exact string Success is shown in green; any other reason is shown in
                // gold.
                msg.m_130946_(" §8| §f状态反馈: " + (reason.equals("Success") ? "§a" : "§6") + reason);
                ctx.getSource().m_288197_(() -> msg, false);
            });
            return 1;
        });

        CommandHelper.addCommon(spawner, new String[] {"refresh"}, (ctx, args) ->
        {
            // Recounts entities for the command source's level, so running it in another dimension
            // recounts that level.
            RuleTracker.refreshCounts(ctx.getSource().m_81372_());
            ctx.getSource().m_288197_(() -> Component.m_237113_("§a[刷怪系统] 已重新校准全服实体计数。"), true);
            return 1;
        });

        return spawner;
    }

    // ========================================================================
    // 3. Invasion (阶段性入侵系统)
    // ========================================================================
    private static LiteralArgumentBuilder<CommandSourceStack> createInvasionBranch()
    {
        LiteralArgumentBuilder<CommandSourceStack> invasion = Commands.m_82127_("invasion").requires(s -> s.m_6761_(2));

        CommandHelper.addCommon(invasion, new String[] {"try", "<server_player:target>"}, (ctx, args) ->
        {

            // Passes the resolved player straight through and returns 1 whatever the helper
            // decides, so the command reports success even when no invasion starts.
            InvasionHelper.tryExecuteInvasion(args.get("target"));
            return 1;
        });

        // Suggests the key of each weighted entry in the invasion settings, read when suggestions
        // are requested.
        invasion.then(Commands.m_82127_("force").then(Commands.m_82129_("target", EntityArgument.m_91466_()).then(Commands.m_82129_("id", StringArgumentType.string()).suggests((c, builder) ->
                SharedSuggestionProvider.m_82981_(
                        SimpleWeightListHelper.getInvasionSettings().m_146338_().stream().map(e -> e.m_146310_().key)
                , builder)).executes(ctx ->
        {
            ServerPlayer target = EntityArgument.m_91474_(ctx, "target");
            String id = StringArgumentType.getString(ctx, "id");
            // Takes the first entry whose key equals the argument exactly. Case matters, and an
            // entry that repeats an earlier key is never chosen.
            java.util.Optional<WeightedEntry.Wrapper<InvasionBuild.InvasionSettings>> settingsOpt =
                    SimpleWeightListHelper.getInvasionSettings().m_146338_().stream()
                            .filter(e -> e.m_146310_().key.equals(id)).findFirst();
            if (settingsOpt.isPresent())
            {
                // The last argument is randomized per invocation from the target's level random
                // source, offset by 1.
                InvasionManager.startInvasionTask(
                        target
                        , settingsOpt.get().m_146310_()
                        , 1 + target.m_9236_().f_46441_.m_188503_(3));
                return 1;
            }
            // An id with no matching entry returns 0 without sending any message to the sender.
            return 0;
        }))));

        return invasion;
    }

    // ========================================================================
    // 4. Day System (独立天数设置与查询)
    // ========================================================================
    private static LiteralArgumentBuilder<CommandSourceStack> createDaySystemBranch()
    {
        LiteralArgumentBuilder<CommandSourceStack> days = Commands.m_82127_("daysystem").requires(s -> s.m_6761_(2));

        CommandHelper.addCommon(days, new String[] {"set", "<long:value>"}, (ctx, args) ->
        {

            long targetDay = args.get("value");
            // Inclusive range: 0 and EventCalendar.MAX_DAY are accepted, while negative values and
            // anything above MAX_DAY are rejected.
            if (targetDay < 0 || targetDay > EventCalendar.MAX_DAY)
            {
                ctx.getSource().m_81352_(Component.m_237113_("天数超出可设置范围"));
                return 0;
            }
            // Always writes through the overworld, whichever dimension the command runs in.
            ServerLevel overworld = ctx.getSource().m_81377_().m_129783_();
            IndependentEventScheduler.setDay(overworld, targetDay);
            ctx.getSource().m_288197_(() -> Component.m_237113_("§e终焉独立天数已设为: §f" + targetDay), true);
            return 1;
        });

        CommandHelper.addCommon(days, new String[] {"query"}, (ctx, args) ->
        {
            // Reads the synced day value rather than asking the scheduler, so it shows whatever
            // AllSyncValue currently holds.
            ctx.getSource().m_288197_(() -> Component.m_237113_("§e当前天数: §f" + AllSyncValue.Instance.day), false);
            return 1;
        });

        return days;
    }

    // ========================================================================
    // 5. Temperature
    // ========================================================================
    private static LiteralArgumentBuilder<CommandSourceStack> createTempBranch()
    {
        LiteralArgumentBuilder<CommandSourceStack> temp = Commands.m_82127_("temp").requires(s -> s.m_6761_(2));

        CommandHelper.addCommon(temp, new String[] {"set", "<float:temp>"}, (ctx, args) ->
        {
            // Writes the value to both the live synced state and the common config, then rebuilds
            // the config. No feedback message is sent.
            float t = args.get("temp");
            AllSyncValue.Instance.temperature = t;
            ConfigData.commonConfigData.temperature = t;
            ConfigData.build();
            return 1;
        });

        return temp;
    }

    // ========================================================================
    // 6. Moon Events (强制月相降临切换)
    // ========================================================================
    private static LiteralArgumentBuilder<CommandSourceStack> createMoonBranch()
    {

        LiteralArgumentBuilder<CommandSourceStack> moon = Commands.m_82127_("moon").requires(s -> s.m_6761_(2));

        moon.then(Commands.m_82127_("event").then(Commands.m_82129_("type", StringArgumentType.string()).suggests(SUGGEST_MOON_EVENTS).executes(ctx ->
        {
            // Upper-casing with Locale.ROOT keeps the match independent of the server locale, so
            // the lower-case suggestions map back to enum names.
            String typeStr = StringArgumentType.getString(ctx, "type").toUpperCase(Locale.ROOT);
            try
            {
                ModeEventType type = ModeEventType.valueOf(typeStr);
                AllSyncValue.Instance.mode = type;
                ctx.getSource().m_288197_(() -> Component.m_237113_("§e[月相天灾] 成功将当前月相切换为: " + type.name()), true);
                return 1;
            }
            catch (IllegalArgumentException e)
            {
                ctx.getSource().m_81352_(Component.m_237113_("§4[切换失败] 未知的天灾月相类型: " + typeStr));
                return 0;
            }
        })));
        return moon;
    }

    // ========================================================================
    // 7. Reload (从磁盘重新加载配置)
    // ========================================================================

    private static LiteralArgumentBuilder<CommandSourceStack> createReloadBranch()
    {

        // Sits directly under the root with no child arguments and uses the same requires
        // predicate as the other branches.
        return Commands.m_82127_("reload").requires(s -> s.m_6761_(2)).executes(ctx ->
        {
            try
            {
                ConfigData.reloadFromDisk();
                // Runs only after a successful reload, because an exception from reloadFromDisk
                // skips it.
                ConfigAutoReload.markApplied();
                ctx.getSource().m_288197_(() -> Component.m_237113_("§a[终焉之日] 已从磁盘重新加载配置，属性与装备缓存同步刷新"), true);
                return 1;
            }
            catch (RuntimeException exception)
            {
                ctx.getSource()
                        .m_81352_(Component.m_237113_("§4[终焉之日] 配置重载失败：" + exception.getMessage()));
                return 0;
            }
        });
    }

    // ========================================================================
    // 8. Enable (阶段开关指令)
    // ========================================================================

    private static LiteralArgumentBuilder<CommandSourceStack> createEnableBranch()
    {

        LiteralArgumentBuilder<CommandSourceStack> enable = Commands.m_82127_("enable").requires(s -> s.m_6761_(2));
        enable.then(Commands.m_82129_("phase", StringArgumentType.string()).suggests(SUGGEST_ENABLE_KEYS).executes(ctx ->
        {

            String phase = StringArgumentType.getString(ctx, "phase");
            // Looks up the typed phase as a map key with an exact match, so an unknown or
            // differently cased name takes the else branch.
            Enablebuild.EnableData data = ConfigData.enableConfigData.Data.get(phase);
            if (data != null)
            {
                // Toggles rather than sets, so running the same phase twice restores its earlier
                // state; build() then applies the change.
                data.enable = !data.enable;
                ConfigData.build();
                ctx.getSource().m_288197_(() -> Component.m_237113_("§e[阶段管理] 已将 §a" + phase + " §e的状态切换为: " + (data.enable ? "§2开启" : "§4关闭")), true);
                return 1;
            }
            else
            {
                ctx.getSource().m_81352_(Component.m_237113_("§4[配置错误] 找不到对应的开关阶段: " + phase));
                return 0;
            }
        }));
        return enable;
    }

    // ========================================================================
    // 9. DayRange (日期控制配置指令)
    // ========================================================================
    private static LiteralArgumentBuilder<CommandSourceStack> createDayRangeBranch()
    {
        LiteralArgumentBuilder<CommandSourceStack> dayRange = Commands.m_82127_("day").requires(s -> s.m_6761_(2));
        // Both integer arguments reject negatives during parsing, so start and end are each at
        // least 0 when the executor runs.
        dayRange.then(Commands.m_82129_("phase", StringArgumentType.string()).suggests(SUGGEST_DAY_KEYS).then(Commands.m_82129_("start", IntegerArgumentType.integer(0)).then(Commands.m_82129_("end", IntegerArgumentType.integer(0)).executes(ctx ->
        {

            String phase = StringArgumentType.getString(ctx, "phase");
            int start = IntegerArgumentType.getInteger(ctx, "start");
            int end = IntegerArgumentType.getInteger(ctx, "end");

            Daybuild.DayData data = ConfigData.dayConfigData.data.get(phase);
            if (data != null)
            {
                // The first number goes into day and the second into endDay; for example, phase 10
                // 20 sets day=10 and endDay=20, then build() applies them.
                data.day = start;
                data.endDay = end;
                ConfigData.build();
                ctx.getSource().m_288197_(() -> Component.m_237113_("§e[区间管理] 成功将 §b" + phase + " §e的区间调整为: §6" + start + " ~ " + end + " 天"), true);
                return 1;
            }
            else
            {
                ctx.getSource().m_81352_(Component.m_237113_("§4[配置错误] 找不到对应的数据区间: " + phase));
                return 0;
            }
        }))));
        return dayRange;
    }
}
