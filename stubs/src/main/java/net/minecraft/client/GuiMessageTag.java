// Stand-in for Minecraft's GuiMessageTag (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client;

public record GuiMessageTag(int indicatorColor, String logTag) {
}
