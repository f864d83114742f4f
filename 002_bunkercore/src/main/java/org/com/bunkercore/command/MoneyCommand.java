/*
 * Registers a /money command tree, gated by a level-2 requirement, whose subcommands read or
 * change the money component in a player's capability data. The handlers share three helpers.
 * resolvePlayer turns the player argument into a ServerPlayer or reports failure, moneyOf pulls
 * the EconomyComponent out of the capability, and sync pushes the new state to the client through
 * TalentCostHandler. The set, add and reset paths each store a new value, then sync, then echo the
 * stored result back to the source. Handlers return 1 on success and 0 when they stop early.
 */
package org.com.bunkercore.command;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.com.bunkercore.capability.BunkerCoreCapabilityProvider;
import org.com.bunkercore.capability.EconomyComponent;
import org.com.bunkercore.capability.IBunkercoreData;
import org.com.bunkercore.talent.TalentCostHandler;
import org.com.bunkercore.utils.ModConstants;

@Mod.EventBusSubscriber(modid = "bunkercore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MoneyCommand {

    /**
     * Only the static methods are used, so no instance is ever needed.
     */
    private MoneyCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Bare /money and /money get both report the caller's own balance. The set and add amounts
        // use a float argument with a minimum of 0, so a negative amount cannot be entered and add
        // can only raise the balance. Reset without a player acts on the caller.
        event.getDispatcher().register(
            Commands.m_82127_("money")
                .requires(stack -> stack.m_6761_(2))
                .executes(MoneyCommand::getSelf)
                .then(Commands.m_82127_("get")
                    .executes(MoneyCommand::getSelf)
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(MoneyCommand::getOther)))
                .then(Commands.m_82127_("set")
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", FloatArgumentType.floatArg(0.0f))
                            .executes(MoneyCommand::setAmount))))
                .then(Commands.m_82127_("add")
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", FloatArgumentType.floatArg(0.0f))
                            .executes(MoneyCommand::addAmount))))
                .then(Commands.m_82127_("reset")
                    .executes(MoneyCommand::resetSelf)
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(MoneyCommand::resetOther))));
    }

    /**
     * Handles the no-argument forms; a source that yields no player gets an error and a 0 result.
     */
    private static int getSelf(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("该指令只能由玩家执行"));
            return 0;
        }
        reportMoney(ctx.getSource(), player);
        return 1;
    }

    /**
     * resolvePlayer has already reported the error when it returns null, so this just returns 0.
     */
    private static int getOther(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer target = resolvePlayer(ctx);
        if (target == null) return 0;
        reportMoney(ctx.getSource(), target);
        return 1;
    }

    private static int setAmount(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer target = resolvePlayer(ctx);
        if (target == null) return 0;
        float amount = FloatArgumentType.getFloat(ctx, "amount");
        EconomyComponent money = moneyOf(target);
        if (money == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§c[金钱] 目标玩家缺少 money 组件"));
            return 0;
        }
        // Clamps the typed amount into [0, max]: with a max of 1000, set 1500 stores 1000 and set
        // 250 stores 250. The message shows the clamped value.
        float clamped = Math.max(0f, Math.min(money.getMaxMoney(), amount));
        money.setMoneyValue(clamped);
        sync(target);
        ctx.getSource().m_288197_(
            () -> Component.m_237113_("§a[金钱] 已设置 " + target.m_7755_().getString()
                + " 为 §e" + TalentCostHandler.fmt(clamped)), false);
        return 1;
    }

    private static int addAmount(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer target = resolvePlayer(ctx);
        if (target == null) return 0;
        float amount = FloatArgumentType.getFloat(ctx, "amount");
        EconomyComponent money = moneyOf(target);
        if (money == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§c[金钱] 目标玩家缺少 money 组件"));
            return 0;
        }
        // Adds to the current balance, then clamps it. For example, a balance of 900, a max of
        // 1000 and add 300 store 1000. The message below shows the requested amount, so near the
        // cap it can be larger than the real increase.
        float newValue = Math.max(0f, Math.min(money.getMaxMoney(), money.getMoneyValue() + amount));
        money.setMoneyValue(newValue);
        sync(target);
        ctx.getSource().m_288197_(
            () -> Component.m_237113_("§a[金钱] 已为 " + target.m_7755_().getString()
                + " 增加 §e" + TalentCostHandler.fmt(amount)
                + "§a（当前 §e" + TalentCostHandler.fmt(newValue) + "§a）"), false);
        return 1;
    }

    private static int resetSelf(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("该指令只能由玩家执行"));
            return 0;
        }
        reset(ctx, player);
        return 1;
    }

    private static int resetOther(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer target = resolvePlayer(ctx);
        if (target == null) return 0;
        reset(ctx, target);
        return 1;
    }

    /**
     * Shared by resetSelf and resetOther, which both return 1 whatever happens here.
     */
    private static void reset(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        EconomyComponent money = moneyOf(target);
        if (money == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§c[金钱] 目标玩家缺少 money 组件"));
            return;
        }
        // The default is the lower bound of the intRange in ModConstants, not zero. It is stored
        // without the [0, max] clamp that set and add apply.
        float defaultValue = ModConstants.Lib().intRange.min.floatValue();
        money.setMoneyValue(defaultValue);
        sync(target);
        ctx.getSource().m_288197_(
            () -> Component.m_237113_("§a[金钱] 已重置 " + target.m_7755_().getString()
                + " 为默认值 §e" + TalentCostHandler.fmt(defaultValue)), false);
    }

    /**
     * Any exception thrown while resolving the player argument is caught and turned into an error
     * message plus a null result, so callers only need a null check.
     */
    private static ServerPlayer resolvePlayer(CommandContext<CommandSourceStack> ctx) {
        try {
            return EntityArgument.m_91474_(ctx, "player");
        } catch (Exception e) {
            ctx.getSource().m_81352_(Component.m_237113_("§c[金钱] 无法解析目标玩家"));
            return null;
        }
    }

    /**
     * Returns null when the player lacks the capability. Otherwise it returns the component stored
     * under the key "money", cast to EconomyComponent; a component of another type under that key
     * would throw ClassCastException.
     */
    private static EconomyComponent moneyOf(ServerPlayer target) {
        IBunkercoreData data = target.getCapability(BunkerCoreCapabilityProvider.PLAYER_VALUE)
            .orElse(null);
        if (data == null) {
            return null;
        }
        return (EconomyComponent) data.getCapability().getComponent("money");
    }

    private static void sync(ServerPlayer player) {
        // Every caller here passes a player that is already known to be non-null.
        if (player != null) {
            TalentCostHandler.sendSync(player);
        }
    }

    private static void reportMoney(CommandSourceStack source, ServerPlayer target) {
        EconomyComponent money = moneyOf(target);
        if (money == null) {
            source.m_81352_(Component.m_237113_("§c[金钱] 目标玩家缺少 money 组件"));
            return;
        }
        // Compares by reference with the source's own player: a self-query gets the "your money"
        // label, and others are named.
        String label = target == source.m_230896_() ? "你的金钱" : target.m_7755_().getString() + " 的金钱";
        source.m_288197_(() -> Component.m_237113_("§e[金钱] "
            + label + "：§f" + TalentCostHandler.fmt(money.getMoneyValue())
            + " §7/ 上限 " + TalentCostHandler.fmt(money.getMaxMoney())), false);
    }
}
