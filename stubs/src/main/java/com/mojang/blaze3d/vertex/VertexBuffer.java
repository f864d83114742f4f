// Stand-in for Minecraft's VertexBuffer (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

/** Holds the uploaded buffer; drawing is a no-op. */
public class VertexBuffer implements AutoCloseable {
    private static VertexBuffer bound;
    private final Usage usage;
    private BufferBuilder.RenderedBuffer uploaded;
    private boolean closed;

    public VertexBuffer(Usage usage) { this.usage = usage; }

    public void m_85921_() { bound = this; }

    public static void m_85931_() { bound = null; }

    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        if (closed) throw new IllegalStateException("VertexBuffer is closed");
        this.uploaded = buffer;
    }

    /**
     * Draws nothing; Minecraft's applies these matrices to the shader and draws the uploaded
     * buffer.
     */
    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {}

    @Override
    public void close() {
        closed = true;
        uploaded = null;
    }

    public enum Usage {
        STATIC,
        DYNAMIC
    }
}
