/*
 * Describes a config entry that owns a popup: it opens and closes the popup, draws it, reports
 * whether the mouse is over it, and receives click, drag, release, scroll and key events. The
 * handlers return whether the event was consumed.
 */
package org.com.bunkercore.screen.entry;

import net.minecraft.client.gui.GuiGraphics;

import org.com.bunkercore.screen.PopupHost;

public interface PopupEntry {
    void showPopup();
    void closePopup();
    boolean isPopupVisible();
    boolean isMouseOverPopup(double mouseX, double mouseY);
    boolean isMouseOverButton(double mouseX, double mouseY);
    void setPopupHost(PopupHost host);
    void renderPopup(GuiGraphics gfx, int mouseX, int mouseY, float partialTick);
    boolean handlePopupClick(double mouseX, double mouseY, int button);
    boolean handleMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY);
    boolean handleMouseReleased(double mouseX, double mouseY, int button);
    boolean handleMouseScrolled(double mouseX, double mouseY, double scrollY);
    boolean handleKeyPressed(int keyCode, int scanCode, int modifiers);
    /**
     * Entries without text input need not override this; the default leaves every character
     * unconsumed.
     */
    default boolean handleCharTyped(char codePoint, int modifiers) { return false; }
}
