// Stand-in for Minecraft's Font (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui;

public class Font {
}
