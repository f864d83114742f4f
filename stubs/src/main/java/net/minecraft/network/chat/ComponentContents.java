// Stand-in for Minecraft's ComponentContents (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.chat;

public class ComponentContents {
}
