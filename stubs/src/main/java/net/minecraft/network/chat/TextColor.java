// Stand-in for Minecraft's TextColor (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.chat;

public class TextColor {
}
