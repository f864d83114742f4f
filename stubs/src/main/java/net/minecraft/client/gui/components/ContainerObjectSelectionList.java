// Stand-in for Minecraft's ContainerObjectSelectionList (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

/**
 * This stub holds only the Entry type, with no entries, scrolling or drawing of the list itself.
 */
public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> {

    public abstract static class Entry<E extends Entry<E>> implements ContainerEventHandler {
        private GuiEventListener focused;
        private boolean dragging;

        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovered, float partialTick);

        public abstract List<? extends NarratableEntry> m_142437_();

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
}
