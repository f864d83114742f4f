// Stand-in for Minecraft's NarrationElementOutput (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
