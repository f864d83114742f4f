/*
 * Plays typewriter animations one after another inside the client chat by owning a single chat
 * line and rewriting its content each tick. startInChat enqueues animations. When idle,
 * onClientTick dequeues the next one, posts an empty placeholder line and binds ANCHOR to the
 * GuiMessage carrying it. On each later tick it swaps in the current frame until the animation
 * reports completion. A level change, logout, missing player or lost anchor calls clear(), which
 * drops the queue, the anchor and the active animation together. All entry points share the class
 * lock, so these fields always change as one.
 */
package com.solsanor.event;

import com.solsanor.client.render.font.EodMutableComponent;
import com.solsanor.client.render.font.EodTypewriterAnimation;
import com.solsanor.client.render.font.IdentityMessageAnchor;
import com.solsanor.mixin.ChatComponentAccessor;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 在客户端管理一条打字机连播队列。每个 tick 替换聊天中的当前帧，并 rescaleChat() 重排换行。
 */
@SuppressWarnings("unused")
@Mod.EventBusSubscriber(modid = "solsanor", value = Dist.CLIENT)
public final class TypewriterChatTicker {

    /**
     * Bound on waiting animations. When the queue is full the oldest one is dropped, so a 33rd
     * request discards the first.
     */
    private static final int MAX_PENDING = 32;
    private static final Queue<EodTypewriterAnimation> QUEUE = new ArrayDeque<>();
    private static final IdentityMessageAnchor<GuiMessage> ANCHOR = new IdentityMessageAnchor<>();
    private static EodTypewriterAnimation active;
    @SuppressWarnings("FieldCanBeLocal")
    private static ClientLevel world;

    private TypewriterChatTicker() {
    }

    public static synchronized void clear() {
        QUEUE.clear();
        ANCHOR.clear();
        active = null;
    }

    public static synchronized void startInChat(EodMutableComponent playback) {
        var mc = Minecraft.m_91087_();
        if (playback == null || mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        // A call made after the level changed starts from an empty queue, so animations queued in
        // the previous level never play.
        if (world != mc.f_91073_) {
            clear();
            world = mc.f_91073_;
        }

        var animation = new EodTypewriterAnimation(playback);
        // Playbacks with nothing to type are dropped here rather than taking up a chat line.
        if (animation.totalLength() == 0) {
            return;
        }

        if (QUEUE.size() >= MAX_PENDING) {
            QUEUE.poll();
        }
        QUEUE.add(animation);
    }

    @SubscribeEvent
    public static synchronized void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
        world = null;
    }

    @SubscribeEvent
    public static synchronized void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        var mc = Minecraft.m_91087_();
        if (world != mc.f_91073_) {
            clear();
            world = mc.f_91073_;
        }
        if (mc.f_91074_ == null || world == null) {
            clear();
            return;
        }

        // 游戏暂停时不推进动画
        if (mc.m_91104_()) {
            return;
        }

        ChatComponent chat = mc.f_91065_.m_93076_();
        var accessor = (ChatComponentAccessor) chat;
        List<GuiMessage> messages = accessor.allMessages();

        if (active == null) {
            active = QUEUE.poll();
            if (active == null) {
                return;
            }
            // A fresh component is used so the search below can find its own line by reference
            // identity, even when other messages have equal text.
            Component placeholder = Component.m_237119_();
            chat.m_93785_(placeholder);
            GuiMessage owned = null;
            for (GuiMessage message : messages) {
                if (message.f_240363_() == placeholder) {
                    owned = message;
                    break;
                }
            }
            if (owned == null) {
                clear();
                return;
            }
            ANCHOR.bind(owned);
        }

        boolean complete = active.tick();
        Component frame = active.renderCurrentFrame();
        // The replacement keeps every field of the anchored message except its content. A false
        // result means the bound line is no longer in the message list.
        boolean ok = ANCHOR.replace(messages, message ->
                new GuiMessage(message.f_90786_(), frame, message.f_240905_(), message.f_240352_())
        );
        if (!ok) {
            clear();
            return;
        }

        // Needed after every replace because the frame length changes, and the wrapped chat lines
        // must follow the new text.
        accessor.eod$rescaleChat();

        // The finished line stays in chat showing its last frame; the next tick dequeues the next
        // waiting animation.
        if (complete) {
            active = null;
            ANCHOR.clear();
        }
    }
}
