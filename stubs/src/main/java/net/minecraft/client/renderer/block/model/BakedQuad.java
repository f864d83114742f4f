// Stand-in for Minecraft's BakedQuad (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.block.model;

public interface BakedQuad {
}
