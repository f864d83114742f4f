// Stand-in for Minecraft's PlayerFaceRenderer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class PlayerFaceRenderer {
    /**
     * Empty; Minecraft draws the skin's face.
     */
    public static void m_280354_(GuiGraphics graphics, ResourceLocation skin, int x, int y, int size) {}
}
