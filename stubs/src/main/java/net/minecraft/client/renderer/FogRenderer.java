// Stand-in for Minecraft's FogRenderer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer;

public class FogRenderer {
    public static class FogMode {
    }
}
