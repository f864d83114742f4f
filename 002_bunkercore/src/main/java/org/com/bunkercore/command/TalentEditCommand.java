/*
 * Keeps a server-side on/off flag per player for talent tree editing and tells that player's
 * client through TalentNetwork. The flag lives in a concurrent UUID set that the on/off handler
 * writes and status reads. The set is static and starts empty. Each successful path resends the
 * player's current state before replying, so status can also resync a client whose view has
 * drifted.
 */
package org.com.bunkercore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.com.bunkercore.talent.TalentNetwork;

@Mod.EventBusSubscriber(modid = "bunkercore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TalentEditCommand {

    // Players who have talent tree editing switched on
    private static final Set<UUID> ALLOWED = Collections.newSetFromMap(new ConcurrentHashMap<>());

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Bare /talentedit acts like status. Every form needs level 2 and affects only the player
        // who runs it, never another player.
        dispatcher.register(
            Commands.m_82127_("talentedit")
                .requires(src -> src.m_6761_(2))
                .executes(TalentEditCommand::status)
                .then(Commands.m_82127_("status").executes(TalentEditCommand::status))
                .then(Commands.m_82127_("on").executes(ctx -> setEditState(ctx, true)))
                .then(Commands.m_82127_("off").executes(ctx -> setEditState(ctx, false)))
        );
    }

    /**
     * Set semantics make repeats harmless: "on" twice adds once, and "off" for an absent UUID
     * changes nothing. Either way, the state is still sent to the client again.
     */
    private static int setEditState(CommandContext<CommandSourceStack> ctx, boolean enable) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("该指令只能由玩家执行"));
            return 0;
        }
        if (enable) {
            ALLOWED.add(player.m_20148_());
        } else {
            ALLOWED.remove(player.m_20148_());
        }
        TalentNetwork.sendEditState(player, enable);
        ctx.getSource().m_288197_(
            () -> Component.m_237113_(enable
                ? "§a[天赋树] 编辑权限已开启 — 重新打开天赋树弹窗即可看到 ☰ 菜单入口"
                : "§c[天赋树] 编辑权限已关闭 — 天赋树恢复纯浏览模式"),
            false);
        return 1;
    }

    private static int status(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("该指令只能由玩家执行"));
            return 0;
        }
        // Reads the flag and sends it to the client before the chat reply, so the client and the
        // message report the same state.
        boolean enabled = ALLOWED.contains(player.m_20148_());
        TalentNetwork.sendEditState(player, enabled);
        ctx.getSource().m_288197_(
            () -> Component.m_237113_((enabled ? "§a[天赋树] 编辑权限：已开启" : "§c[天赋树] 编辑权限：未开启")
                + " §7— /talentedit on 开启，/talentedit off 关闭"),
            false);
        return 1;
    }
}
