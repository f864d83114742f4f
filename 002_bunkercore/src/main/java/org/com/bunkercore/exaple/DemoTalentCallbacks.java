/*
 * Registers one talent callback under the key "demo:learn_talent", at most once per class load.
 * Its client hooks post action-bar messages to the local player, and its server hook plays a sound
 * and marks the context as learned. register is synchronized and guarded by a static flag, so
 * callers such as the /bunkerconfig command can invoke it on every run. Each client hook does
 * nothing visible when no local player exists.
 */
package org.com.bunkercore.exaple;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import org.com.bunkercore.talent.TalentActionContext;
import org.com.bunkercore.talent.TalentCallback;
import org.com.bunkercore.talent.TalentCallbackRegistry;
import org.com.bunkercore.utils.ModConstants;

public final class DemoTalentCallbacks {

    public static final String LEARN_TALENT = "demo:learn_talent";
     
    /**
     * Read and set only inside the synchronized register, so repeated or concurrent calls register
     * the callback exactly once.
     */
    private static boolean registered = false;

    private DemoTalentCallbacks() {}

    public static synchronized void register() {
        if (registered) return;
        registered = true;

        // An anonymous TalentCallback bound to LEARN_TALENT. The true argument in each message
        // call sends the text to the action bar.
        TalentCallbackRegistry.register(LEARN_TALENT, new TalentCallback() {
            @Override
            public void onClientClick(TalentActionContext context) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null) {
                    mc.f_91074_.m_5661_(
                            Component.m_237113_("§7[天赋] 正在向服务端请求激活 " + context.getNodeId() + " ..."),
                            true);
                }
            }

            @Override
            public void onServerAction(ServerPlayer player, TalentActionContext context) {
                // Plays the sound at the player's block position, with a null source player, at
                // volume 0.6 and pitch 1.4.
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_,
                        SoundSource.PLAYERS, 0.6F, 1.4F);
                // Sets the flag that onClientResponse checks. Without it, that hook returns before
                // showing the success message.
                context.put("learned", true);
                player.m_5661_(
                        Component.m_237113_("§6[天赋] 服务端已确认激活: " + context.getNodeId()),
                        true);
            }

            @Override
            public void onClientResponse(TalentActionContext context) {
                if (!context.getBoolean("learned", false)) {
                    return;
                }
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null) {
                    ModConstants.info("节点触发成功:" + context.getNodeId());
                    mc.f_91074_.m_5661_(
                            Component.m_237113_(
                                    "§a[天赋] 激活成功！→ " + context.getNodeId()),
                            true);
                }
            }

            @Override
            public void onTick(TalentActionContext context) {
                // A missing tickCount defaults to 0, which passes the check. Only multiples of 40
                // (0, 40, 80 and so on) get through; ticks 1 to 39 return early.
                int tick = context.getInt("tickCount", 0);
                // 每 40 tick 在动作栏提示一次
                if (tick % 40 != 0) {
                    return;
                }
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null) {
                    ModConstants.info("[天赋·常驻] node={} 持续生效中 (tick={})",
                                    context.getNodeId(), tick);
                    mc.f_91074_.m_5661_(
                            Component.m_237113_(
                                    "§e[天赋·常驻] " + context.getNodeId() + " 持续生效中"),
                            true);
                }
            }

            @Override
            public void onReload(TalentActionContext context) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null) {
                    // Logs the activated flag, which defaults to false when absent.
                    ModConstants.info("[天赋·重载] node={} 已重新加载 activated={}",
                                    context.getNodeId(),
                                    context.getBoolean("activated", false));
                    mc.f_91074_.m_5661_(
                            Component.m_237113_(
                                    "§d[天赋·重载] " + context.getNodeId() + " 已重新加载"),
                            true);
                }
            }
        });
    }
}
