// Stand-in for Minecraft's RenderTarget (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.pipeline;

import java.util.concurrent.atomic.AtomicInteger;

/** A framebuffer's sizes and ids; nothing is drawn into it. */
public abstract class RenderTarget {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);
    public int f_83915_;
    public int f_83916_;
    public int f_83917_;
    public int f_83918_;
    public final boolean useDepth;
    public int frameBufferId = -1;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;
    public int filterMode = 9728;
    private final float[] clearChannels = {1.0F, 1.0F, 1.0F, 0.0F};

    public RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height, boolean clearError) {
        m_83930_();
        createBuffers(width, height, clearError);
    }

    public void createBuffers(int width, int height, boolean clearError) {
        this.f_83917_ = width;
        this.f_83918_ = height;
        this.f_83915_ = width;
        this.f_83916_ = height;
        // Ids come from a counter starting at 1000 and no GL objects are made, unlike Minecraft,
        // which creates the framebuffer, colour texture and depth buffer in GL.
        this.frameBufferId = NEXT_ID.getAndIncrement();
        this.colorTextureId = NEXT_ID.getAndIncrement();
        this.depthBufferId = useDepth ? NEXT_ID.getAndIncrement() : -1;
    }

    public void m_83930_() {
        frameBufferId = -1;
        colorTextureId = -1;
        depthBufferId = -1;
    }

    public void m_83945_(RenderTarget other) {}

    public void m_83947_(boolean setViewport) {}

    public void m_83949_() {}

    public void m_83954_(boolean clearError) {}

    public void m_83931_(float r, float g, float b, float a) {
        clearChannels[0] = r;
        clearChannels[1] = g;
        clearChannels[2] = b;
        clearChannels[3] = a;
    }

    public void m_83936_(int filterMode) { this.filterMode = filterMode; }

    public int m_83975_() { return colorTextureId; }

    public int m_83980_() { return depthBufferId; }
}
