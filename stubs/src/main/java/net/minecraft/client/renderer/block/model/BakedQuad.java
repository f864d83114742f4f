// Stand-in for Minecraft's BakedQuad (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
    protected final int[] vertices;

    /**
     * Takes only vertex data, whereas Minecraft's also takes tint, face, sprite and shade.
     */
    public BakedQuad(int[] vertices) { this.vertices = vertices; }

    public int[] m_111303_() { return vertices; }
}
