// Stand-in for Minecraft's PlayerFaceRenderer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui.components;

public class PlayerFaceRenderer {
}
