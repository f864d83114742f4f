package com.solsanor.mixin;

import java.util.List;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the vanilla chat message list and its rescale method. */
@Mixin(ChatComponent.class)
public interface ChatComponentAccessor {

    /**
     * Returns the component's own list, not a copy, so changes made through it show in the chat.
     */
    @Accessor("allMessages")
    List<GuiMessage> allMessages();

    /**
     * The eod$ prefix keeps this added method from clashing with the name on ChatComponent.
     */
    @Invoker("rescaleChat")
    void eod$rescaleChat();
}
