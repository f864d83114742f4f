/*
 * Hooks the start of ChatComponent.clearMessages so that TypewriterChatTicker.clear() runs before
 * vanilla empties its history, whatever the clearSentHistory flag is.
 */
package com.solsanor.mixin;

import com.solsanor.event.TypewriterChatTicker;

import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clearing the vanilla chat history also clears the pending typewriter lines.
 */
@Mixin(ChatComponent.class)
public abstract class ChatTypewriterLifecycleMixin {

    @Inject(method = "clearMessages", at = @At("HEAD"))
    private void eod$cancelClearedHistory(boolean clearSentHistory, CallbackInfo ci) {
        // Nothing is cancelled, so the vanilla clearing still goes ahead afterwards.
        TypewriterChatTicker.clear();
    }
}
