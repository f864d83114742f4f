// Stand-in for Minecraft's Style (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.chat;

public class Style {
}
