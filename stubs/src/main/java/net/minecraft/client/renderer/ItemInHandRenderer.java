// Stand-in for Minecraft's ItemInHandRenderer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
