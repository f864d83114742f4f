// Stand-in for Minecraft's GlStateManager (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static class DestFactor {
    }
    public static class SourceFactor {
    }
}
