// Stand-in for Minecraft's TextureAtlas (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlas {
}
