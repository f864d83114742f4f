/*
 * Screen that shows the popup of one talent tree entry and forwards input to it. open builds an
 * entry from the first registered tree, and m_7856_ shows its popup. While the popup is visible,
 * mouse, scroll, key and character input go to the entry; otherwise they go to the base screen.
 * Closing the screen closes the popup first.
 */
package org.com.bunkercore.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.com.bunkercore.screen.entry.TalentTreeEntry;
import org.com.bunkercore.talent.TalentTreeRegistry;
import org.lwjgl.glfw.GLFW;

public class TalentTreeScreen extends Screen {

    private TalentTreeEntry entry;

    public TalentTreeScreen(TalentTreeEntry entry) {
        // Both branches give the same title, so a null entry changes behaviour but not the title.
        super(entry != null ? Component.m_237113_("Talent Tree") : Component.m_237113_("Talent Tree"));
        this.entry = entry;
    }

    public static void open() {
        List<TalentTreeRegistry.TreeDescriptor> trees = TalentTreeRegistry.getRegisteredTrees();
        // Does nothing when no tree is registered; only the first registered tree is ever opened
        // here.
        if (trees.isEmpty()) return;

        TalentTreeEntry entry = trees.get(0).createEntry();
        TalentTreeScreen screen = new TalentTreeScreen(entry);
        Minecraft.m_91087_().m_91152_(screen);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        if (entry != null) {
            // The host is cleared to null each time this runs, before the popup is shown.
            entry.setPopupHost(null);
            entry.showPopup();
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (entry != null) {
            entry.renderPopup(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The entry ticks after the base screen's tick.
        if (entry != null) entry.tick();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (entry != null && entry.isPopupVisible()) {
            // While the popup is visible, the entry's result is returned as is, even false, and
            // the base screen never sees the click.
            return entry.handlePopupClick(mouseX, mouseY, button);
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (entry != null && entry.isPopupVisible()) {
            return entry.handleMouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (entry != null && entry.isPopupVisible()) {
            return entry.handleMouseReleased(mouseX, mouseY, button);
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollDelta) {
        if (entry != null && entry.isPopupVisible()) {
            return entry.handleMouseScrolled(mouseX, mouseY, scrollDelta);
        }
        return super.m_6050_(mouseX, mouseY, scrollDelta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (entry != null && entry.isPopupVisible()) {
            // The entry gets the key first. An Escape it does not consume closes the screen, and
            // any other unhandled key returns false without reaching the base screen.
            if (entry.handleKeyPressed(keyCode, scanCode, modifiers)) return true;
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                this.m_7379_();
                return true;
            }
            return false;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (entry != null && entry.isPopupVisible()) {
            return entry.handleCharTyped(codePoint, modifiers);
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7043_() {
        // Returns false unconditionally.
        return false;
    }

    @Override
    public void m_7379_(){
        // The popup is closed before the base screen closes.
        if (entry != null) entry.closePopup();
        super.m_7379_();
    }
}
