// Stand-in for Minecraft's AbstractButton (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void m_5691_();

    @Override
    public void onClick(double mouseX, double mouseY) { m_5691_(); }

    /**
     * Draws nothing in this stub; Minecraft draws the button's background and label.
     */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        // Enter, space and keypad enter press the button.
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            m_5691_();
            return true;
        }
        return false;
    }
}
