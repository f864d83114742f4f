// Stand-in for Minecraft's OverlayTexture (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** Packed overlay coordinates (u in the low 16 bits, v in the high): no hurt tint, no white flash. */
    public static final int f_118083_ = pack(0, 10);

    public static int pack(int u, int v) { return u | v << 16; }
}
