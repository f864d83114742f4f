// Stand-in for Minecraft's DynamicTexture (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;
    private int uploads;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    /**
     * Only counts here; Minecraft's uploads the pixels to the GPU.
     */
    public void m_117985_() { uploads++; }

    public NativeImage m_117991_() { return pixels; }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
        releaseId();
    }
}
