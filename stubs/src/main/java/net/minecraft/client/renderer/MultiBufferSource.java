// Stand-in for Minecraft's MultiBufferSource (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    public static class BufferSource {
    }
}
