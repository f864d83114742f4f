// Stand-in for Minecraft's BlendMode (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.shaders;

/**
 * apply only records this mode, while Minecraft's also sets GL blend state.
 */
public class BlendMode {
    private static BlendMode lastApplied;
    private final int srcColorFactor;
    private final int dstColorFactor;

    public BlendMode(int srcColorFactor, int dstColorFactor) {
        this.srcColorFactor = srcColorFactor;
        this.dstColorFactor = dstColorFactor;
    }

    public void apply() { lastApplied = this; }
}
