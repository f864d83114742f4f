// Stand-in for Minecraft's ClickEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String m_130623_) {
    public enum Action { OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD }
}
