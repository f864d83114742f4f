// Stand-in for Minecraft's BlockRenderDispatcher (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
}
