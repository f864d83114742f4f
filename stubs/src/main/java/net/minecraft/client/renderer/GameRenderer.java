// Stand-in for Minecraft's GameRenderer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer;

public class GameRenderer {
}
