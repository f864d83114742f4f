// Stand-in for Minecraft's AbstractTexture (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.texture;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractTexture implements AutoCloseable {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    protected int id = -1;
    protected boolean blur;
    protected boolean mipmap;

    public int m_117963_() {
        // Ids come from a counter here, not from OpenGL as in Minecraft.
        if (id == -1) id = NEXT_ID.getAndIncrement();
        return id;
    }

    public void m_117960_(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    public void releaseId() { id = -1; }

    @Override
    public void close() {}
}
