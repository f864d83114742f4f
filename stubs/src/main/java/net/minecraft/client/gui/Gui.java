// Stand-in for Minecraft's Gui (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    private ChatComponent chat = new ChatComponent();
    private Component title;
    private Component subtitle;
    private int fadeInTime;
    private int stayTime;
    private int fadeOutTime;

    public ChatComponent m_93076_() { return chat; }

    /** The host puts in the chat component with the mixins' accessors applied (mixins are not applied here). */
    public void setChat(ChatComponent chat) { this.chat = chat; }

    /**
     * In this stub this only stores the text; Minecraft's Gui also restarts the title's on-screen
     * timer.
     */
    public void m_168714_(Component title) { this.title = title; }

    public void m_168711_(Component subtitle) { this.subtitle = subtitle; }

    public void m_168684_(int fadeIn, int stay, int fadeOut) {
        this.fadeInTime = fadeIn;
        this.stayTime = stay;
        this.fadeOutTime = fadeOut;
    }

    public Component getTitle() { return title; }

    public Component getSubtitle() { return subtitle; }

}
