// Stand-in for Minecraft's AbstractContainerEventHandler (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui.components.events;

/**
 * Refocusing the listener that already has focus skips its unfocus call here, while Minecraft
 * unfocuses and then refocuses it.
 */
public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    private GuiEventListener focused;
    private boolean dragging;

    @Override
    public boolean m_7282_() { return dragging; }

    @Override
    public void m_7897_(boolean dragging) { this.dragging = dragging; }

    @Override
    public GuiEventListener m_7222_() { return focused; }

    @Override
    public void m_7522_(GuiEventListener listener) {
        if (this.focused != null && this.focused != listener) this.focused.m_93692_(false);
        if (listener != null) listener.m_93692_(true);
        this.focused = listener;
    }
}
