// Stand-in for Minecraft's OverlayTexture (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
