// Stand-in for Minecraft's Screen (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui.screens;

public class Screen {
}
