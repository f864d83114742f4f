// Stand-in for Minecraft's GuiGraphics (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui;

public class GuiGraphics {
}
