// Stand-in for Minecraft's KeyMapping (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client;

public class KeyMapping {
}
