// Stand-in for Minecraft's BufferUploader (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.vertex;

/** Nothing is drawn; the last buffer handed over is kept. */
public class BufferUploader {
    private static BufferBuilder.RenderedBuffer lastDrawn;

    /**
     * Keeps the buffer; Minecraft's draws it with the current shader.
     */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) { lastDrawn = buffer; }

    public static void m_231208_() { lastDrawn = null; }

    public static BufferBuilder.RenderedBuffer lastDrawn() { return lastDrawn; }
}
