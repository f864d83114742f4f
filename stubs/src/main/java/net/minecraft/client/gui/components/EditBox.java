// Stand-in for Minecraft's EditBox (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui.components;

public class EditBox {
}
