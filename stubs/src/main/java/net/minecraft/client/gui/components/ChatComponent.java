// Stand-in for Minecraft's ChatComponent (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.GuiMessage;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    /** Newest first, as the chat shows them. */
    private final List<GuiMessage> allMessages = new ArrayList<>();
    private int addedCount;

    public void m_93785_(Component message) {
        allMessages.add(0, new GuiMessage(addedCount++, message, null, null));
        if (allMessages.size() > 100) allMessages.remove(allMessages.size() - 1);
    }

    /** What the chat holds, newest first; the host prints them from here. */
    public List<GuiMessage> allMessages() { return allMessages; }

    /**
     * This stub ignores the flag; when it is true, Minecraft also wipes the history of sent
     * messages.
     */
    public void clearMessages(boolean clearSentMsgHistory) { allMessages.clear(); }

    public void rescaleChat() {}
}
