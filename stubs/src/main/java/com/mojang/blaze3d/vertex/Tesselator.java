// Stand-in for Minecraft's Tesselator (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator(2097152);
    private final BufferBuilder builder;

    public Tesselator(int capacity) { this.builder = new BufferBuilder(capacity); }

    public static Tesselator m_85913_() { return INSTANCE; }

    public BufferBuilder m_85915_() { return builder; }

    public void m_85914_() { BufferUploader.m_231202_(builder.m_231175_()); }
}
