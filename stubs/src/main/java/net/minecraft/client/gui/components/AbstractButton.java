// Stand-in for Minecraft's AbstractButton (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui.components;

public class AbstractButton {
}
